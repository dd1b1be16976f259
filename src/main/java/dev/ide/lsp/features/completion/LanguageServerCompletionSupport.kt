package dev.ide.lsp.features.completion

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemDefaults

/** Orders completion items as LSP says: by `sortText`, by the label where there is none; then by label. */
internal object CompletionItemComparator : Comparator<CompletionItem> by compareBy<CompletionItem>({ it.sortText ?: it.label }, { it.label })

/** Makes the lookup elements of completion items; keys of the data they carry. */
internal object LanguageServerCompletionSupport {
    // Key.create returns a new key on each call and keys are compared by identity, so these single
    // instances must be the ones used both to store and to read the data.
    val IS_LSP_ITEM_KEY = Key.create<Boolean>("lsp.item")
    val SERVER_CONFIGURATION_KEY = Key.create<LanguageServerConfigurationId>("lsp.configuration")
    val START_OFFSET_KEY = Key.create<Int>("lsp.startOffset")
    val ITEM_DEFAULTS_KEY = Key.create<CompletionItemDefaults>("lsp.itemDefaults")

    /** Shows the label and detail of [item]; its object points to the item's documentation. */
    fun createLookupItem(file: PsiFile, configuration: LanguageServerConfiguration<*>, item: CompletionItem) =
        LookupElementBuilder.create(LanguageServerDocumentationSymbolPointer(SmartPointerManager.createPointer(file), configuration.id, item, null), item.filterText ?: item.label)
            .withPresentableText(item.label).withTypeText(item.detail)
}
