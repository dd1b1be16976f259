/*
 * Captures a document, position and new name so a rename request can be sent later to a server
 * chosen by the caller.
 */
package dev.app.ide.lsp.features.rename

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.RenameParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.services.LanguageServer

internal class RenameRequestLambda(
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
    private val newName: String,
) {
    /**
     * Returns the server's WorkspaceEdit, or null, without applying it; applying the edits is up
     * to the caller.
     */
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): WorkspaceEdit? =
        server.textDocumentService.rename(RenameParams(identifier, position, newName))
}
