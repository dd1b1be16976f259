/*
 * Wraps a language-server source symbol as a platform search target, so find-usages can present
 * it, rebuild it from a pointer and get a usage handler built from the same symbol.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.find.usages.api.SearchTarget
import com.intellij.find.usages.api.UsageHandler
import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation

import dev.ide.lsp.impl.SymbolPresentations

data class LanguageServerSymbolSearchTarget(val symbol: LanguageServerSourceSymbol) : SearchTarget {
    /**
     * The handler is built on first access and then reused by this instance; equality and hashing
     * come only from symbol, because the lazy field is not a constructor property.
     */
    private val usageHandlerLazy = lazy { createUsageHandler() }
    override val usageHandler: UsageHandler get() = usageHandlerLazy.value

    override fun createPointer(): Pointer<out SearchTarget> {
        return SymbolPointer(symbol.createPointer())
    }

    override fun presentation(): TargetPresentation {
        return SymbolPresentations.symbolPresentation(symbol)
    }

    override fun toString(): String {
        return "$symbol"
    }

    private fun createUsageHandler(): LanguageServerSymbolUsageHandler {
        return LanguageServerSymbolUsageHandler(symbol)
    }
}
