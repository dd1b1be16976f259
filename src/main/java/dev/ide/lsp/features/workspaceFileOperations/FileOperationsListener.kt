/*
 * Forwards the IDE's bulk file events to running language servers as LSP file operations. Each
 * event is checked against every running server of every open project and sorted into create,
 * rename or move, or delete. It is sent only when that server announced filters for the operation
 * that match the path. before() sends the will-variants and after() the did-variants. Each call
 * blocks cancellably until the server call returns, so servers receive operations in event order.
 */
package dev.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.*
import dev.ide.lsp.impl.DocumentSyncSupport
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.Workspace as W
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.*
import java.nio.file.Path

/**
 * Tells the servers of files created, renamed (moved) and deleted in their project: `workspace/will...Files` before
 * (its edit applied), `workspace/did...Files` after, if the filters of its `fileOperations` capability match the file.
 */
internal class FileOperationsListener : BulkFileListener {
    override fun before(events: List<VFileEvent>) = send(events, true)

    override fun after(events: List<VFileEvent>) = send(events, false)

    private fun uri(path: String) = DocumentUri.of(Path.of(path)).uri

    private fun send(events: List<VFileEvent>, will: Boolean) {
        for (event in events) for (c in DocumentSyncSupport.configurations()) {
            val renamed = DocumentSyncSupport.renamed(event)
            // When the event carries no file, the folder flag is read from it as a creation event.
            val folder = event.file?.isDirectory ?: (event as VFileCreateEvent).isDirectory
            if (event is VFileCreateEvent) {
                send(c, event.path, folder, FileCreate(uri(event.path)), if (will) W.willCreateFiles else W.didCreateFiles, if (will) CreateFilesEditHandler() else CreateFilesHandler())
            } else if (renamed != null) {
                val rename = FileRename(uri(renamed.first), uri(renamed.second))
                // The filters are matched against the old path of the rename.
                send(c, renamed.first, folder, rename, if (will) W.willRenameFiles else W.didRenameFiles, if (will) RenameFilesCoroutine::invoke else RenameFilesHandler())
            } else if (event is VFileDeleteEvent) {
                send(c, event.path, folder, FileDelete(uri(event.path)), if (will) W.willDeleteFiles else W.didDeleteFiles, if (will) DeleteFilesCoroutine::invoke else DeleteFilesHandler())
            }
        }
    }

    /** Sends [operation] on [path] with [handler], if the server's filters for [feature] match the path. */
    private fun <T> send(
        configuration: LanguageServerConfiguration<*>, path: String, folder: Boolean, operation: T, feature: ServerFeature<FileOperationOptions>,
        handler: suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<T>) -> Unit,
    ) {
        // Null filters mean the server did not announce this operation, so nothing is sent. The
        // null file and null client feature skip the document and client-feature checks in
        // getValueIfSupported.
        val filters = configuration.getValueIfSupported(null, feature, null)?.filters ?: return
        // Only paths under the project's base path qualify. A filter passes when its scheme is
        // unset or file, its matches kind is unset or fits folder versus file, and its glob
        // matches the path.
        if (Path.of(path).startsWith(configuration.project.basePath) && filters.any {
                it.scheme in listOf(null, "file") && it.pattern.matches in listOf(null, if (folder) "folder" else "file") &&
                    DocumentSyncSupport.matches(it.pattern.glob, Path.of(path))
            }
        ) runBlockingCancellable { ServerRequestCoroutine(configuration, handler, listOf(operation)) }
    }
}
