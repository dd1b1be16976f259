/*
 * Wraps a ReferenceResult as a suspendable callback that asks it for target symbols under one
 * server configuration, passing in the result's own project and definitions.
 */
package dev.ide.lsp.features.references.symbol

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope

internal class FindTargetSymbolsLambda(private val result: ReferenceResult, private val configuration: LanguageServerConfiguration<*>) : suspend (CoroutineScope) -> List<LanguageServerSourceSymbol> {
  override suspend fun invoke(scope: CoroutineScope): List<LanguageServerSourceSymbol> {
    val project = result.project()
    val definitions = result.definitions()

    return result.findTargets(project, configuration, definitions)
  }
}
