/*
 * Passes a batch of created files to the server's workspace service in one didCreateFiles call;
 * the class is itself a suspend function value, so callers invoke an instance directly.
 */
package dev.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.FileCreate

/** Notifies the language server that files were created. */
internal class CreateFilesHandler :
    suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<FileCreate>) -> Unit {
    override suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileCreate>,
    ) {
        try {
            // The list is wrapped exactly as given, so an empty list still produces a call to the
            // server.
            server.workspaceService.didCreateFiles(CreateFilesParams(files))
        } catch (e: IllegalStateException) {
            throw e.passThrough()
        }
    }

    /** Returns the exception unchanged so it can be rethrown. */
    private fun IllegalStateException.passThrough(): IllegalStateException = this
}
