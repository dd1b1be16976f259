package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How completion behaves for a server.
 */
open class ClientCompletionSupport
