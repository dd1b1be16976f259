package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How documentation behaves for a server.
 */
open class ClientDocumentationSupport
