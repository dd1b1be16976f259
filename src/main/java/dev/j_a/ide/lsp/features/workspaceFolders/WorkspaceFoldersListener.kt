/*
 * Snapshots, before each project root change, the workspace folders of every server configuration
 * that supports them. After the change it recomputes them and sends each configuration whose list
 * differs the folders that were added and removed. A configuration missing from the snapshot is
 * skipped, so it gets no event for that change.
 */
package dev.j_a.ide.lsp.features.workspaceFolders

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.*
import dev.ide.lsp.impl.WorkspaceFolderMapper
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.WorkspaceFoldersChangeEvent

/** Tells the project's servers that take workspace folders which folders a change of the project's roots added and removed. */
internal class WorkspaceFoldersListener(private val project: Project) : ModuleRootListener {
    private var before = folders()

    private fun folders() = LanguageServerManager.getInstance(project).serverConfigurations()
        .filter { it.isSupported(null, ServerFeatures.Workspace.workspaceFolders, ClientFeatures.Workspace.workspaceFolders) }
        .associateWith { it.descriptor.workspaceFolders.findWorkspaceFolders(project).map(WorkspaceFolderMapper::toWorkspaceFolder) }

    override fun beforeRootsChange(event: ModuleRootEvent) {
        before = folders()
    }

    override fun rootsChanged(event: ModuleRootEvent) {
        for ((configuration, folders) in folders()) {
            val old = before[configuration] ?: continue
            // Added are the new folders not in the old list; removed are the old folders not in
            // the new list.
            if (folders != old) configuration.sendRequest(DidChangeWorkspaceFoldersAction(WorkspaceFoldersChangeEvent(folders - old.toSet(), old - folders.toSet())))
        }
    }
}
