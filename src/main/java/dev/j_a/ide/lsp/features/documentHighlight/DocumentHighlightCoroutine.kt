/*
 * Sends a document-highlight request for a stored URI and position to a given server, suspending
 * until the highlights arrive.
 */
package dev.j_a.ide.lsp.features.documentHighlight

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DocumentHighlight
import org.eclipse.lsp4j.DocumentHighlightParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Issues `textDocument/documentHighlight` for the given document and position.
 */
internal class DocumentHighlightCoroutine(
    private val uri: DocumentUri,
    private val position: Position,
) {
    /**
     * Each call reuses the same URI and position, so one instance can query several servers.
     */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>,
    ): List<DocumentHighlight> {
        val ts = server.textDocumentService
        // The params carry the document as an identifier plus the position.
        val params = DocumentHighlightParams(
            uri.asIdentifier(),
            position,
        )
        return ts.documentHighlight(params)
    }
}
