package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile

/**
 * The workspace folders that a server gets: by default the content roots of the project.
 */
open class WorkspaceFoldersSupport {
    /**
     * Every content root, in ProjectRootManager's order; an empty list for a project without
     * roots.
     */
    open fun findWorkspaceFolders(project: Project): List<VirtualFile> =
        ProjectRootManager.getInstance(project).contentRoots.toList()
}
