/*
 * Reports a batch of deleted files to the server's workspace service in a single didDeleteFiles
 * call; as a suspend function type, an instance is called like a function with server,
 * configuration and files.
 */
package dev.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DeleteFilesParams
import org.eclipse.lsp4j.FileDelete

/** Notifies the language server that files were deleted. */
internal class DeleteFilesHandler :
    suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<FileDelete>) -> Unit {
    override suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileDelete>,
    ) {
        try {
            // No filtering or splitting happens here, so every entry, and even an empty list,
            // reaches the server in one DeleteFilesParams.
            server.workspaceService.didDeleteFiles(DeleteFilesParams(files))
        } catch (e: IllegalStateException) {
            throw e.passThrough()
        }
    }

    /** Returns the exception unchanged so it can be rethrown. */
    private fun IllegalStateException.passThrough(): IllegalStateException = this
}
