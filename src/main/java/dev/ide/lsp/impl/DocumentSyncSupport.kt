package dev.ide.lsp.impl

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.*
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import java.nio.file.FileSystems
import java.nio.file.Path

/** Keeps the servers in step with the IDE's documents and files. */
internal object DocumentSyncSupport {
    /** The client of [configuration]'s server, which knows the documents the server has open. */
    fun client(configuration: LanguageServerConfiguration<*>) = (configuration as LanguageServerHolder<*>).client

    /** The running servers of the open projects. */
    fun configurations() = ProjectManager.getInstance().openProjects.flatMap { LanguageServerManager.getInstance(it).serverConfigurations() }

    /** Called once the server of [configuration] got `didOpen` for [file]. */
    fun notifyDidOpen(configuration: LanguageServerConfiguration<*>, file: VirtualFile) = client(configuration).manage(file)

    /** Sends [notification] at once, so that the server gets the IDE's events in their order. */
    fun send(configuration: LanguageServerConfiguration<*>, notification: suspend (SuspendingIdeLanguageServer) -> Unit) =
        runBlockingCancellable { configuration.sendRequestAsync(notification) }

    /** Whether [path] matches the LSP glob pattern [glob], in which `**` + `/` also matches no folder. */
    fun matches(glob: String, path: Path) = FileSystems.getDefault().getPathMatcher("glob:" + glob.replace("**/", "{**/,}")).matches(path)

    /** The old and the new path of a file that [event] moves or renames, else null. */
    fun renamed(event: VFileEvent) = when {
        // A move changes the parent folder; either way the pair holds the full old and new paths.
        event is VFileMoveEvent -> event.oldPath to event.newPath
        // Only a name change counts as a rename. Other property changes give null.
        event is VFilePropertyChangeEvent && event.propertyName == VirtualFile.PROP_NAME -> event.oldPath to event.newPath
        else -> null
    }
}
