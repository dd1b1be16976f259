package dev.ide.lsp.features.references.usage

import com.intellij.find.usages.api.Usage
import com.intellij.openapi.application.readAction
import dev.ide.lsp.features.references.symbol.LanguageServerSymbolSearchTarget

/** Finds the references of the query's symbol through its language server, excluding the declaration, and collects each
 * reported reference as a [LanguageServerPsiUsage]. */
internal suspend fun LanguageServerUsagesQuery.findAllUsages(): List<Usage> {
    val symbol = readAction { parameters.target as LanguageServerSymbolSearchTarget }.symbol
    val configuration = symbol.configurationId.find(parameters.project) ?: return emptyList()
    val documentUri = symbol.documentUri
    val offset = symbol.documentTextRange.startOffset

    val usages = mutableListOf<Usage>()
    LanguageServerReferencesSearch.processReferences(parameters.project, listOf(configuration), documentUri, offset, false) { config, psiFile, range ->
        val usageType = config.descriptor.clientCustomization.findUsagesSupport.findUsageType(psiFile, range) ?: LanguageServerUsageTypes.reference
        usages.add(LanguageServerPsiUsage(psiFile, range, false, usageType))
        true
    }
    return usages
}
