package dev.j_a.ide.lsp.api.markup

/**
 * Escapes text of a server for the HTML of the IDE's messages.
 */
object MarkupEscaping {
    /**
     * Ampersands must be replaced first, so `<` becomes `&lt;` and not `&amp;lt;`.
     */
    @JvmStatic
    fun escapeForHtml(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
