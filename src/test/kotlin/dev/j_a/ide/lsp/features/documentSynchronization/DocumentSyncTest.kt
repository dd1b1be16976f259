/*
 * Tests the notifications that keep the server's copy of a document current, and the file events
 * sent for a dynamically registered watcher. The first test opens a document, makes one edit
 * spanning two lines, saves and closes it, then checks the order and content of the notifications.
 * The second test creates and deletes files and checks that only events matching the watcher's
 * glob and kinds reach the server.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.fileEditor.*
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DocumentSyncTest {
    @Test
    fun `open, change a multi-line range, save, close`() {
        val project = createProject("a.c" to "int a;\nint b;\n")
        val server = FakeLanguageServer()
        // Capabilities parsed from JSON: open and close, change kind 2 (incremental), willSave,
        // and save with the text included.
        server.capabilities = server.gson.fromJson("""{"textDocumentSync":{"openClose":true,"change":2,"willSave":true,"save":{"includeText":true}}}""", ServerCapabilities::class.java)
        startServer(project, server)
        val file = project.file("a.c")
        val editors = FileEditorManager.getInstance(project)
        val document = editors.openFile(file, true).single().document
        // Offsets 4 to 12 of "int a;\nint b;\n" cover "a;\nint b". Replacing them with "x" leaves
        // "int x;\n", which is range (0,4)-(1,5) in positions.
        runWriteCommandAction(project) { document.replaceString(4, 12, "x") }
        FileDocumentManager.getInstance().saveDocument(document)
        editors.closeFile(file)

        // didClose is the last notification expected, so once it arrives all earlier ones are in
        // `received`.
        server.await("textDocument/didClose", Any::class.java)
        // substring(13) drops the "textDocument/" prefix, and the methods must come in exactly
        // this order.
        assertEquals("didOpen didChange willSave didSave didClose", server.received.map { it.first }.filter { it.startsWith("text") }.joinToString(" ") { it.substring(13) })
        val changed = server.await("textDocument/didChange", DidChangeTextDocumentParams::class.java)
        // The change must carry a higher version than the open.
        assertTrue(changed.textDocument.version > server.await("textDocument/didOpen", DidOpenTextDocumentParams::class.java).textDocument.version)
        assertEquals(TextDocumentContentChangeEvent(Range(Position(0, 4), Position(1, 5)), "x"), changed.contentChanges.single())
        // With includeText the save carries the document's text after the edit.
        assertEquals("int x;\n", server.await("textDocument/didSave", DidSaveTextDocumentParams::class.java).text)
    }

    @Test
    fun `file events that a registered watcher matches`() {
        val project = createProject()
        val server = FakeLanguageServer()
        startServer(project, server)
        // Kinds are bit flags, so adding them asks for create and delete events only, for .h files
        // at any depth.
        val watcher = FileSystemWatcher(Either.forLeft("**/*.h"), WatchKind.Create + WatchKind.Delete)
        val registration = Registration("w", "workspace/didChangeWatchedFiles", DidChangeWatchedFilesRegistrationOptions(listOf(watcher)))
        server.client.request("client/registerCapability", RegistrationParams(listOf(registration))).get()
        // a.c does not match the glob. b.h is created, written, which is a change the watcher did
        // not ask for, and deleted.
        runWriteCommandAction(project) {
            project.baseDir.createChildData(this, "a.c")
            project.baseDir.createChildData(this, "b.h").setBinaryContent(byteArrayOf(1))
            project.file("b.h").delete(this)
        }

        val uri = DocumentUri.of(project.baseDir).uri + "/b.h"
        // Exactly two events are expected, created then deleted for b.h, each as the single change
        // of its own notification.
        assertEquals(listOf(FileEvent(uri, FileChangeType.Created), FileEvent(uri, FileChangeType.Deleted)),
            (1..2).map { server.await("workspace/didChangeWatchedFiles", DidChangeWatchedFilesParams::class.java, it).changes.single() })
    }
}
