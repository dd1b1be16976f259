/*
 * Makes search targets for source symbols and starts a usage query for those targets.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.usages.api.*
import com.intellij.find.usages.symbol.SymbolSearchTargetFactory
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.Query
import dev.ide.lsp.features.references.symbol.*

/** Search targets for the servers' symbols, and the search for their usages. */
class LanguageServerUsageSearcher : SymbolSearchTargetFactory<LanguageServerSourceSymbol>, UsageSearcher {
    // An unknown configuration gives no target. Otherwise the target is built in a blocking
    // coroutine from the symbol's document, which must exist.
    override fun searchTarget(project: Project, symbol: LanguageServerSourceSymbol) = symbol.configurationId.find(project)?.let {
        runBlockingCancellable { SymbolSearchTargetLambda(project, it, symbol, symbol.documentUri.findPsiFile(project)!!.fileDocument)(this) }
    }

    // Any other kind of search target returns null and is left to other searchers.
    override fun collectSearchRequest(parameters: UsageSearchParameters): Query<out Usage>? =
        (parameters.target as? LanguageServerSymbolSearchTarget)?.let { LanguageServerUsagesQuery(parameters) }
}
