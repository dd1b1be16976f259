package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How folding behaves for a server.
 */
open class ClientFoldingSupport
