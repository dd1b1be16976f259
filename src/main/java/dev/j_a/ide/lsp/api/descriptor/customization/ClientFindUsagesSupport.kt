package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How find usages behaves for a server.
 */
open class ClientFindUsagesSupport
