package dev.ide.lsp.impl

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.WorkspaceFolder

/** Describes folders of the IDE as LSP workspace folders. */
internal object WorkspaceFolderMapper {
    /**
     * The URI comes from DocumentUri; the name is the folder's presentable name.
     */
    fun toWorkspaceFolder(folder: VirtualFile): WorkspaceFolder = WorkspaceFolder(DocumentUri.of(folder).uri, folder.presentableName)
}
