package dev.j_a.ide.lsp.api.semanticTokens

import org.eclipse.lsp4j.SemanticTokenModifiers as LspTokenModifiers

/**
 * The semantic token modifiers that the client understands: the standard modifiers of LSP.
 */
object SemanticTokenModifiers {
    /**
     * These names go to the server as the modifiers the client understands. A modifier that is
     * missing here is one the client does not support.
     */
    private val names = listOf(
        LspTokenModifiers.Declaration, LspTokenModifiers.Definition, LspTokenModifiers.Readonly, LspTokenModifiers.Static,
        LspTokenModifiers.Deprecated, LspTokenModifiers.Abstract, LspTokenModifiers.Async, LspTokenModifiers.Modification,
        LspTokenModifiers.Documentation, LspTokenModifiers.DefaultLibrary,
    )

    @JvmStatic
    fun registeredNames(): List<String> = names
}
