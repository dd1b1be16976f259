/*
 * Holds a list of file events and, when invoked with a language server, sends all of them in one
 * didChangeWatchedFiles notification through the server's workspace service.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidChangeWatchedFilesParams
import org.eclipse.lsp4j.services.LanguageServer

internal class DidChangeWatchedFilesNotifier(private val changes: List<org.eclipse.lsp4j.FileEvent>) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
        server.workspaceService.didChangeWatchedFiles(DidChangeWatchedFilesParams(changes))
    }
}
