/*
 * Supplies IDE code completion from language servers. For the edited file it finds every server
 * configuration that supports and enables completion, sends each one an LSP completion request
 * built from the caret position, and turns the returned items into prioritized lookup elements.
 * Requests run one after another inside a cancellable blocking coroutine, and cancellation is
 * checked between configurations and between items. Each lookup element carries user data, such as
 * the server id, the start offset and the item defaults, for code that handles the item later.
 * After all servers answer, other IDE completion contributors are stopped unless every matched
 * configuration allows them.
 */
package dev.ide.lsp.features.completion

import com.intellij.codeInsight.completion.BaseCompletionService
import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.lang.Language
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.eclipse.lsp4j.CompletionContext
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemDefaults
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.CompletionTriggerKind

class LanguageServerCompletionProvider : CompletionProvider<CompletionParameters>(), DumbAware {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        ProgressManager.checkCanceled()
        val project = parameters.editor.project ?: return
        val file = parameters.originalFile
        val virtualFile = file.virtualFile
        val documentUri = DocumentUri.of(virtualFile)
        // Marks the file so that the platform's plain word completion is not offered alongside
        // server items.
        file.putUserData(BaseCompletionService.FORBID_WORD_COMPLETION, true)

        // Only configurations whose server and client both support completion for this file, and
        // whose customization enables it, are queried.
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations { configuration ->
            isCompletionApplicable(virtualFile, configuration)
        }
        configurations.forEach { configuration ->
            ProgressManager.checkCanceled()
            requestCompletions(result, configuration, documentUri, file, parameters)
        }

        // With no matching configuration, the other contributors still run. Otherwise a single
        // configuration that disallows them is enough to stop them.
        if (!allowOtherIdeCompletions(configurations, virtualFile, file.language)) {
            result.stopHere()
        }
    }

    /**
     * Allow other IDE completions when there is no completion server configuration for the given
     * [file] and [language], or when every configuration allows them.
     */
    private fun allowOtherIdeCompletions(
        configurations: Collection<LanguageServerConfiguration<*>>,
        file: VirtualFile,
        language: Language,
    ): Boolean {
        if (configurations.isEmpty()) {
            return true
        }
        return configurations.all { configuration ->
            configuration.descriptor.clientCustomization.completionSupport.showOtherIdeCompletions(file, language)
        }
    }

    private fun requestCompletions(
        result: CompletionResultSet,
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        file: PsiFile,
        parameters: CompletionParameters,
    ) {
        val completionParams = createCompletionParams(configuration, parameters, documentUri)
        // Blocks the completion thread until the server answers, while staying cancellable by the
        // IDE's progress handling. A null response adds nothing.
        runBlockingCancellable {
            ensureActive()
            val completions = configuration.server.textDocumentService.completion(completionParams) ?: return@runBlockingCancellable
            // The LSP response is either a bare item list, treated as complete and without
            // defaults, or a CompletionList that carries isIncomplete and shared item defaults.
            if (completions.isLeft) {
                addCompletionItems(this, file, result, configuration, completions.left, false, null, parameters)
            } else if (completions.isRight) {
                val list = completions.right
                addCompletionItems(this, file, result, configuration, list.items, list.isIncomplete, list.itemDefaults, parameters)
            }
        }
    }

    private fun createCompletionParams(
        configuration: LanguageServerConfiguration<*>,
        parameters: CompletionParameters,
        documentUri: DocumentUri,
    ): CompletionParams {
        // Converts the editor offset to an LSP line and character position using the server's
        // position encoding.
        val position = configuration.positionEncoding.toPosition(parameters.editor.document, parameters.offset)
        // An automatic popup is reported as a trigger-character request and an explicit invocation
        // as Invoked. The trigger character itself is sent as null.
        val triggerKind = if (parameters.isAutoPopup) CompletionTriggerKind.TriggerCharacter else CompletionTriggerKind.Invoked
        val textDocument = documentUri.asIdentifier()
        val completionContext = CompletionContext(triggerKind, null)

        return CompletionParams(textDocument, position, completionContext)
    }

    private fun addCompletionItems(
        scope: CoroutineScope,
        file: PsiFile,
        result: CompletionResultSet,
        configuration: LanguageServerConfiguration<*>,
        completionItems: List<CompletionItem>,
        isIncomplete: Boolean,
        itemDefaults: CompletionItemDefaults?,
        parameters: CompletionParameters,
    ) {
        if (isIncomplete) {
            // The server's list is incomplete: restart completion at each keystroke that changes the completion prefix.
            result.restartCompletionOnAnyPrefixChange()
        }

        try {
            // Groups the additions into one batch. The finally block closes the batch even when
            // ensureActive throws on cancellation.
            result.startBatch()
            completionItems.sortedWith(CompletionItemComparator).forEachIndexed { index, item ->
                scope.ensureActive()
                // Using the negated index as priority keeps the order given by
                // CompletionItemComparator. Sorted items 0, 1 and 2 get priorities 0, -1 and -2,
                // so the first one ranks highest.
                addCompletionItem(file, result, configuration, item, itemDefaults, -index, parameters)
            }
        } finally {
            result.endBatch()
        }
    }

    private fun addCompletionItem(
        file: PsiFile,
        result: CompletionResultSet,
        configuration: LanguageServerConfiguration<*>,
        completionItem: CompletionItem,
        itemDefaults: CompletionItemDefaults? = null,
        priority: Int,
        parameters: CompletionParameters,
    ) {
        val lookupItem = LanguageServerCompletionSupport.createLookupItem(file, configuration, completionItem)
        lookupItem.putUserData(CodeCompletionHandlerBase.DIRECT_INSERTION, true)
        // These keys mark the element as a language-server item and record its server id and the
        // caret offset at request time, for code that handles the item later.
        lookupItem.putUserData(LanguageServerCompletionSupport.IS_LSP_ITEM_KEY, true)
        lookupItem.putUserData(LanguageServerCompletionSupport.SERVER_CONFIGURATION_KEY, configuration.id)
        lookupItem.putUserData(LanguageServerCompletionSupport.START_OFFSET_KEY, parameters.offset)
        // Defaults are attached only when the server sent a CompletionList with itemDefaults.
        if (itemDefaults != null) {
            lookupItem.putUserData(LanguageServerCompletionSupport.ITEM_DEFAULTS_KEY, itemDefaults)
        }
        // The server's customization can adjust the element after the standard keys are set and
        // before it is added to the result.
        configuration.descriptor.clientCustomization.completionSupport.customize(lookupItem, completionItem)
        result.addElement(PrioritizedLookupElement.withPriority(lookupItem, priority.toDouble()))
    }

    private fun isCompletionApplicable(file: VirtualFile, configuration: LanguageServerConfiguration<*>): Boolean {
        return configuration.isSupported(file, ServerFeatures.TextDocument.completion, ClientFeatures.TextDocument.completion) &&
                configuration.descriptor.clientCustomization.completionSupport.isEnabled(file)
    }
}
