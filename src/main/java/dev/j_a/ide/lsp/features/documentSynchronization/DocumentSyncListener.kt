/*
 * Keeps the servers' copies of editor documents in step with the IDE. Opening an editor sends
 * didOpen to servers that do not yet manage the file, and closing one sends didClose. Each edit
 * sends didChange in the sync kind the server asked for. Edits arrive in two calls, in order:
 * beforeDocumentChange works out the replaced LSP range while the old text still exists, and
 * documentChanged reads that stored list afterwards. Saving sends willSave before and didSave
 * after, each only to servers that offer it.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.DocumentSyncSupport.client
import dev.ide.lsp.impl.DocumentSyncSupport.send
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument as Client
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument as Server
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** Tells the project's servers of its editors: open, change (full or incremental), save, close. Made with the first editor. */
internal class DocumentSyncListener(private val project: Project) : FileEditorManagerListener, DocumentListener, FileDocumentManagerListener {
    /** The servers that have the changing document open, with the range that the change replaces. */
    private var ranges = emptyList<Pair<LanguageServerConfiguration<*>, Range>>()

    // The listeners take project as their parent disposable, so they are removed when the project
    // is disposed.
    init {
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(this, project)
        ApplicationManager.getApplication().messageBus.connect(project).subscribe(FileDocumentManagerListener.TOPIC, this)
    }

    /** The project's servers that have [file] open, or for [open] false have not. */
    private fun servers(file: VirtualFile?, open: Boolean = true) = LanguageServerManager.getInstance(project).serverConfigurations()
        .filter { file != null && client(it).isManaged(DocumentUri.of(file)) == open }

    // Returns null for a document with no backing file. servers() then returns no servers, so such
    // edits and saves reach no server.
    private fun Document.file() = FileDocumentManager.getInstance().getFile(this)

    // Only servers that do not manage the file yet are asked, so a second editor on the same file
    // sends no second didOpen.
    override fun fileOpened(source: FileEditorManager, file: VirtualFile) = open(servers(file, false), file)

    override fun fileClosed(source: FileEditorManager, file: VirtualFile) = servers(file).forEach {
        // Once unmanaged, the server no longer counts as having the file open, so later edits and
        // saves skip it.
        client(it).unmanage(DocumentUri.of(file))
        send(it, DidCloseTextDocumentNotifier(DocumentUri.of(file)))
    }

    override fun beforeDocumentChange(event: DocumentEvent) {
        val document = event.document
        // Positions must be taken before the edit, because afterwards offset + oldLength may lie
        // past the new text. For example, replacing 3 characters at offset 10 gives a range from
        // offset 10 to offset 13 in the old text.
        ranges = servers(document.file()).map {
            it to it.positionEncoding.run { Range(toPosition(document, event.offset), toPosition(document, event.offset + event.oldLength)) }
        }
    }

    override fun documentChanged(event: DocumentEvent) {
        val document = event.document
        val file = document.file() ?: return
        // ranges still holds the servers from the matching beforeDocumentChange. A server that
        // opened the file between the two calls gets no change.
        for ((server, range) in ranges) {
            // The server's sync kind decides what is sent. Incremental sends only the replaced
            // range and the new text, Full sends the whole document, and None or no support sends
            // nothing.
            val change = when (server.getValueIfSupported(file, Server.didChange, Client.synchronization)?.syncKind) {
                TextDocumentSyncKind.Incremental -> TextDocumentContentChangeEvent(range, event.newFragment.toString())
                TextDocumentSyncKind.Full -> TextDocumentContentChangeEvent(document.text)
                else -> continue
            }
            // The version is the document's modification stamp cast to Int.
            val identifier = VersionedTextDocumentIdentifier(DocumentUri.of(file).uri, DocumentUri.lspVersionOf(document))
            send(server, DidChangeTextDocumentNotifier(identifier, listOf(change)))
        }
    }

    override fun beforeDocumentSaving(document: Document) {
        val file = document.file()
        servers(file).filter { it.isSupported(file, Server.willSave, Client.willSave) }.forEach {
            // file!! cannot fail here, because servers(null) is empty, so this body runs only when
            // there is a file.
            send(it, WillSaveDocumentAction(WillSaveTextDocumentParams(DocumentUri.of(file!!).asIdentifier(), TextDocumentSaveReason.Manual)))
        }
    }

    override fun afterDocumentSaved(document: Document) {
        val file = document.file()
        for (server in servers(file)) {
            // Servers that do not offer didSave are skipped. The text is sent only when
            // includeText is true; null or false sends none.
            val options = server.getValueIfSupported(file, Server.didSave, Client.didSave) ?: continue
            val text = document.text.takeIf { options.includeText == true }
            send(server, DidSaveTextDocumentNotifier(DidSaveTextDocumentParams(DocumentUri.of(file!!).asIdentifier(), text)))
        }
    }

    // Sends didOpen only to those servers that offer it, and skips the rest without notice.
    companion object {
        /** Opens [file] on those of [servers] that synchronize it; they then manage it. */
        fun open(servers: List<LanguageServerConfiguration<*>>, file: VirtualFile) = servers
            .filter { it.isSupported(file, Server.didOpen, Client.synchronization) }.forEach { send(it, DidOpenDocumentAction(it, file)) }
    }
}
