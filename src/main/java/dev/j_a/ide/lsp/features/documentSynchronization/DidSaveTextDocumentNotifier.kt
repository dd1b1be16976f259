/*
 * Holds save parameters built elsewhere and, when invoked with a language server, forwards that
 * same object to the server's text document service as a didSave notification.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

internal class DidSaveTextDocumentNotifier(
    private val params: DidSaveTextDocumentParams,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
        server.textDocumentService.didSave(params)
    }
}
