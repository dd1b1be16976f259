/*
 * Decides whether a source symbol can act as a search target by asking the definition service for
 * definitions at the symbol's start position. The symbol's text range is first converted to a
 * protocol range inside a read action. A target wrapping the symbol is returned only when the
 * lookup returns a non-empty result; otherwise the result is null.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.eclipse.lsp4j.Range

internal class SymbolSearchTargetLambda(
    private val project: Project,
    private val configuration: LanguageServerConfiguration<*>,
    private val symbol: LanguageServerSourceSymbol,
    private val document: Document
) : suspend (CoroutineScope) -> LanguageServerSymbolSearchTarget? {
  override suspend operator fun invoke(scope: CoroutineScope): LanguageServerSymbolSearchTarget? {
    scope.ensureActive()

    val range = readAction { readRange(configuration, document, symbol) }
    return LanguageServerDefinitionService.getInstance().loadDefinitionRanges(
      project,
      configuration,
      symbol.documentUri,
      range.start,
      range,
      false
    ).takeIf { !it.isNullOrEmpty() }
        ?.let { LanguageServerSymbolSearchTarget(symbol) }
  }

  /**
   * The conversion uses the configuration's position encoding, so the column values in the range
   * depend on that encoding.
   */
  private fun readRange(configuration: LanguageServerConfiguration<*>, document: Document, symbol: LanguageServerSourceSymbol): Range {
    return configuration.positionEncoding.textRangeToRange(document, symbol.documentTextRange)
  }
}
