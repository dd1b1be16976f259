/*
 * A suspending function object that asks a given server for selection ranges at one position in
 * one document; SelectionRangeFetcher hands it to sendRequestAsync, which supplies the server.
 */
package dev.ide.lsp.features.selectionRange

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.SelectionRangeParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class SelectionRangeRequest(
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<SelectionRange> {
    override suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<SelectionRange> {
        // LSP returns one range chain per requested position, so this list normally has one entry.
        val params = SelectionRangeParams(identifier, listOf(position))
        return server.textDocumentService.selectionRange(params)
    }
}
