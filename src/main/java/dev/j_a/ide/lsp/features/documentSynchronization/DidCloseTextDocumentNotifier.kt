/*
 * Captures a document URI and, when invoked with a language server, sends a didClose notification
 * for that document.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

internal class DidCloseTextDocumentNotifier(
    private val uri: DocumentUri,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
        // The URI is turned into a plain text document identifier, because didClose parameters
        // carry no document version.
        server.textDocumentService.didClose(DidCloseTextDocumentParams(uri.asIdentifier()))
    }
}
