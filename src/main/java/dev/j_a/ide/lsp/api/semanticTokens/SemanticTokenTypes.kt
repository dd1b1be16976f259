/*
 * Lists the standard LSP semantic token types that the client says it understands, and hands them
 * out as one fixed list to Kotlin and Java callers.
 */
package dev.j_a.ide.lsp.api.semanticTokens

import org.eclipse.lsp4j.SemanticTokenTypes as LspTokenTypes

/**
 * The semantic token types that the client understands: the standard types of LSP.
 */
object SemanticTokenTypes {
    /**
     * The list is built once, when the object is first used. Every call then returns this same
     * list instance.
     */
    private val names = listOf(
        LspTokenTypes.Namespace, LspTokenTypes.Type, LspTokenTypes.Class, LspTokenTypes.Enum, LspTokenTypes.Interface,
        LspTokenTypes.Struct, LspTokenTypes.TypeParameter, LspTokenTypes.Parameter, LspTokenTypes.Variable,
        LspTokenTypes.Property, LspTokenTypes.EnumMember, LspTokenTypes.Event, LspTokenTypes.Function, LspTokenTypes.Method,
        LspTokenTypes.Macro, LspTokenTypes.Keyword, LspTokenTypes.Modifier, LspTokenTypes.Comment, LspTokenTypes.String,
        LspTokenTypes.Number, LspTokenTypes.Regexp, LspTokenTypes.Operator, LspTokenTypes.Decorator,
    )

    @JvmStatic
    fun registeredNames(): List<String> = names
}
