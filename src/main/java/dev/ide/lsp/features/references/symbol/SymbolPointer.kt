/*
 * Turns a pointer to a source symbol into a pointer to its search target. It yields null when the
 * symbol can no longer be dereferenced.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.model.Pointer

internal class SymbolPointer(private val symbol: Pointer<LanguageServerSourceSymbol>) : Pointer<LanguageServerSymbolSearchTarget> {
    override fun dereference() = symbol.dereference()?.let(::LanguageServerSymbolSearchTarget)
}
