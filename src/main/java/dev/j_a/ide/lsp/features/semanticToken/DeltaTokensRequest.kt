/*
 * Asks a language server for semantic tokens relative to an earlier result, identified by the
 * result id that result carried, using the LSP full/delta request.
 */
package dev.j_a.ide.lsp.features.semanticToken

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.SemanticTokens
import org.eclipse.lsp4j.SemanticTokensDelta
import org.eclipse.lsp4j.SemanticTokensDeltaParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

class DeltaTokensRequest(private val textDocument: TextDocumentIdentifier, private val previousResultId: String) {
    suspend fun send(server: SuspendingLanguageServer<out LanguageServer>): Either<SemanticTokens, SemanticTokensDelta> {
        // Under LSP the server may answer with a complete token set instead of edits, so callers
        // must handle both sides of the Either.
        return server.textDocumentService.semanticTokensFullDelta(SemanticTokensDeltaParams(textDocument, previousResultId))
    }
}
