/*
 * Formats the bundle's text for a key with MessageFormat, filling its `{0}`-style placeholders
 * from the parameters; the bundle itself is loaded on the first lookup.
 */
package dev.j_a.ide.lsp.api

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/**
 * The client's user-visible texts, from `messages/LanguageServerMessageBundle.properties`.
 */
object LanguageServerMessageBundle {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.LanguageServerMessageBundle") }

    @JvmStatic
    fun i18n(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

    /**
     * Nothing is looked up until `get` is called, so a missing key throws only then.
     */
    @JvmStatic
    fun lazyI18n(key: String, vararg params: Any?): Supplier<String> = Supplier { i18n(key, *params) }
}
