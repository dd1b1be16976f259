/*
 * Turns the IDE's bulk file events into workspace/didChangeWatchedFiles notifications. VfsListener
 * reduces the events to pairs of path and change type. Then, for each configuration and each of
 * its watched-files registrations, it runs a DidChangeWatchedFilesRegistrar with an applier that
 * holds the registration id and the changes. send keeps the changes that the registration's
 * watchers match, and notifies the server only if any do.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.*
import dev.ide.lsp.impl.DocumentSyncSupport
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.FileChangeType.*
import org.eclipse.lsp4j.*
import java.nio.file.Path

/** Applies file [changes] to the server registration [registrationId]: sends those that its watchers match. */
internal class SendDidChangeWatchedFilesChangeApplier(private val registrationId: String, private val changes: List<Pair<String, FileChangeType>>) {
    fun registrationId() = registrationId

    companion object {
        /** Sends `workspace/didChangeWatchedFiles` for the changes of [applier] that [watchers] (of registration [id]) match. */
        fun send(applier: SendDidChangeWatchedFilesChangeApplier, configuration: LanguageServerConfiguration<*>, id: String, watchers: List<FileSystemWatcher>) {
            // A change passes when any watcher matches both its type and its path, with relative
            // patterns joined to the path of their base URI. kind defaults to 7 (all kinds), and
            // shifting by the type value minus one picks the bit. For example, Deleted (3) against
            // kind 5 gives 5 shr 2 = 1, which is a match.
            val events = applier.changes.filter { (path, type) ->
                watchers.any { watcher ->
                    val glob = watcher.globPattern.map({ it }) { DocumentUri.of(it.baseUri.map({ f -> f.uri }) { s -> s }).uriPath + "/" + it.pattern }
                    (watcher.kind ?: 7) shr (type.value - 1) and 1 == 1 && DocumentSyncSupport.matches(glob, Path.of(path)) // kind bits: create, change, delete
                }
            }.map { FileEvent(DocumentUri.of(Path.of(it.first)).uri, it.second) }
            // No notification is sent when no change matched.
            if (events.isNotEmpty()) DocumentSyncSupport.send(configuration, DidChangeWatchedFilesNotifier(events))
        }
    }

    /** Runs a [DidChangeWatchedFilesRegistrar] for the IDE's file events and each `workspace/didChangeWatchedFiles` registration. */
    class VfsListener : BulkFileListener {
        override fun after(events: List<VFileEvent>) {
            // A rename becomes a delete of the old path plus a create of the new one. Any event
            // that is neither a create nor a delete counts as a change.
            val changes = events.flatMap { event ->
                DocumentSyncSupport.renamed(event)?.let { (old, new) -> listOf(old to Deleted, new to Created) }
                    ?: listOf(event.path to if (event is VFileCreateEvent) Created else if (event is VFileDeleteEvent) Deleted else Changed)
            }
            val feature = ServerFeatures.Workspace.didChangeWatchedFiles
            for (configuration in DocumentSyncSupport.configurations()) {
                for (registration in DocumentSyncSupport.client(configuration).getServerCapabilities().registrations(feature.method)) {
                    // A registration whose options convert to null is skipped. One with no options
                    // at all gets default options, through registeredOptions.
                    val options = feature.registeredOptions(registration.registerOptions) ?: continue
                    // Each registration runs in its own blocking, cancellable coroutine, one after
                    // another on the listener's thread.
                    runBlockingCancellable { DidChangeWatchedFilesRegistrar(SendDidChangeWatchedFilesChangeApplier(registration.id, changes), configuration, options)(this) }
                }
            }
        }
    }
}
