/*
 * Sends the planned file renames to the server's willRenameFiles request and applies whatever
 * workspace edit the server returns.
 */
package dev.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.FileRename
import org.eclipse.lsp4j.RenameFilesParams

internal object RenameFilesCoroutine {
  suspend operator fun invoke(
    server: SuspendingLanguageServer<*>,
    configuration: LanguageServerConfiguration<*>,
    files: List<FileRename>,
  ) {
    // A null reply means the server proposes no edit, so the write action is skipped entirely.
    val edit = server.workspaceService.willRenameFiles(RenameFilesParams(files)) ?: return
    // The edit is applied under a write action, reading offsets with the configuration's position
    // encoding.
    writeAction { WorkspaceEditApplier.applyWorkspaceEdit(configuration.positionEncoding, edit) }
  }
}
