/*
 * Reports a batch of renamed files to the server's workspace service in one didRenameFiles call;
 * an instance is a suspend function value that callers invoke directly with server, configuration
 * and renames.
 */
package dev.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.FileRename
import org.eclipse.lsp4j.RenameFilesParams

/** Notifies the language server that files were renamed. */
internal class RenameFilesHandler :
    suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<FileRename>) -> Unit {
    override suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileRename>,
    ) {
        try {
            // Each FileRename carries its old and new URI, and the whole list goes out unchanged
            // in one RenameFilesParams.
            server.workspaceService.didRenameFiles(RenameFilesParams(files))
        } catch (e: IllegalStateException) {
            throw e.passThrough()
        }
    }

    /** Returns the exception unchanged so it can be rethrown. */
    private fun IllegalStateException.passThrough(): IllegalStateException = this
}
