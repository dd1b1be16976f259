/*
 * Holds the source symbol it was created for, as a platform usage handler.
 */
package dev.ide.lsp.features.references.symbol

class LanguageServerSymbolUsageHandler(val symbol: LanguageServerSourceSymbol) : com.intellij.find.usages.api.UsageHandler
