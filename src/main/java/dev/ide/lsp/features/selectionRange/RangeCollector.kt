/*
 * Computes the language server's selection ranges for one editor, element and offset and returns
 * them from the suspending collect() by running handler.getLanguageServerRanges inside
 * runBlockingCancellable, in a companion helper.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal class RangeCollector(
    private val handler: LanguageServerExtendWordSelectionHandler,
    private val editor: Editor,
    private val element: PsiElement,
    private val offset: Int,
) {
    @Suppress("UnstableApiUsage")
    suspend fun collect(): List<TextRange> =
        runBlockingRanges(handler, editor, element, offset)

    private companion object {
        // runBlockingCancellable blocks the calling thread until the handler's ranges arrive, and
        // cancellation of the caller's context stops the wait.
        fun runBlockingRanges(
            handler: LanguageServerExtendWordSelectionHandler,
            editor: Editor,
            element: PsiElement,
            offset: Int,
        ): List<TextRange> = runBlockingCancellable { handler.getLanguageServerRanges(editor, element, offset) }
    }
}
