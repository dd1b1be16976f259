package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How workspace symbols behaves for a server.
 */
open class ClientWorkspaceSymbolSupport
