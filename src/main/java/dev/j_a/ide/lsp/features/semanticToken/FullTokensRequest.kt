/*
 * Sends the LSP full semantic-tokens request for one document and returns the server's complete
 * token set.
 */
package dev.j_a.ide.lsp.features.semanticToken

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.SemanticTokens
import org.eclipse.lsp4j.SemanticTokensParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

class FullTokensRequest(private val textDocument: TextDocumentIdentifier) {
    suspend fun send(server: SuspendingLanguageServer<out LanguageServer>): SemanticTokens {
        // Carries no previous result id, so the reply is always the whole token set rather than a
        // delta.
        return server.textDocumentService.semanticTokensFull(SemanticTokensParams(textDocument))
    }
}
