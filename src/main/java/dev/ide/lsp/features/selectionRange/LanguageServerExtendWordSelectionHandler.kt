/*
 * Provides extend-selection ranges taken from the language servers' selection ranges.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Extends the selection to the servers' selection ranges around the caret, innermost first. */
class LanguageServerExtendWordSelectionHandler {
    fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> = runBlockingCancellable {
        // Picks between the two paths by whether the calling thread already holds read access.
        if (ApplicationManager.getApplication().isReadAccessAllowed) SelectionRangesLambda(this@LanguageServerExtendWordSelectionHandler, editor, e, cursorOffset)()
        else RangeCollector(this@LanguageServerExtendWordSelectionHandler, editor, e, cursorOffset).collect()
    }

    /**
     * For each configuration that supports selection ranges, every returned range is walked up its
     * parent chain. So an identifier inside an expression inside a statement yields those three
     * ranges, in that order. Ranges are converted with each configuration's own encoding against
     * the editor document, and the results of all configurations are concatenated.
     */
    suspend fun getLanguageServerRanges(editor: Editor, element: PsiElement, offset: Int) =
        LanguageServerManager.getInstance(element.project).findServerConfigurations {
            it.isSupported(editor.virtualFile, ServerFeatures.TextDocument.selectionRange, ClientFeatures.TextDocument.selectionRange)
        }.flatMap { configuration ->
            SelectionRangeFetcher(configuration, editor, offset, DocumentUri.of(editor.virtualFile).asIdentifier()).runSuspend()
                .flatMap { range -> generateSequence(range) { it.parent }.map { configuration.positionEncoding.rangeToTextRange(editor.document, it.range) } }
        }
}
