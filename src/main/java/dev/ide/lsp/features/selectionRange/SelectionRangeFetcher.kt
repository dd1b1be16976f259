/*
 * Fetches selection ranges for one editor offset in two steps: it turns the offset into an LSP
 * Position under a short read action, then sends a SelectionRangeRequest for that single position
 * through the configuration, outside any read lock.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.TextDocumentIdentifier

internal class SelectionRangeFetcher(
    private val configuration: LanguageServerConfiguration<*>,
    private val editor: Editor,
    private val offset: Int,
    private val identifier: TextDocumentIdentifier,
) {
    suspend fun runSuspend(): List<SelectionRange> {
        // Read action only to convert the offset to an LSP Position — never held across RPC.
        val position = readAction { resolvePosition(configuration, editor, offset) }
        return configuration.sendRequestAsync(SelectionRangeRequest(identifier, position))
    }

    private companion object {
        /**
         * The server's position encoding decides how the column is counted, so the same offset can
         * give different character values for different servers.
         */
        fun resolvePosition(configuration: LanguageServerConfiguration<*>, editor: Editor, offset: Int): Position =
            configuration.positionEncoding.toPosition(editor.document, offset)
    }
}
