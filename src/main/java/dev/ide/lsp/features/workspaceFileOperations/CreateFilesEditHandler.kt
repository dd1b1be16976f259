package dev.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.FileCreate
import org.eclipse.lsp4j.WorkspaceEdit

/** Asks the language server for edits before files are created and applies them. */
internal class CreateFilesEditHandler :
    suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<FileCreate>) -> Unit {
    override suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileCreate>,
    ) {
        try {
            val edit = server.workspaceService.willCreateFiles(CreateFilesParams(files)) ?: return
            edit.applyEdit(configuration)
        } catch (e: IllegalStateException) {
            throw e.passThrough()
        }
    }

    /**
     * Applies the edit through [WorkspaceEditApplier] inside a write action.
     */
    private suspend fun WorkspaceEdit.applyEdit(
        configuration: LanguageServerConfiguration<*>,
    ) {
        writeAction { WorkspaceEditApplier.applyWorkspaceEdit(configuration.positionEncoding, this) }
    }

    /** Returns the exception unchanged so it can be rethrown. */
    private fun IllegalStateException.passThrough(): IllegalStateException = this
}
