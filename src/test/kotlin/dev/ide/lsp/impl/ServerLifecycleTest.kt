/*
 * Tests the life of a server started through LanguageServerManager, with a FakeLanguageServer on
 * the other end of the connection. The tests check what the initialize request carries, what the
 * configuration keeps from the server's answer, and which shutdown and exit messages a restart and
 * a stop send. They also check that a document open before a restart is opened again on the new
 * instance.
 */
package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.testing.FakeLanguageServer
import dev.j_a.ide.lsp.testing.createProject
import dev.j_a.ide.lsp.testing.file
import dev.j_a.ide.lsp.testing.openWithServer
import dev.j_a.ide.lsp.testing.startServer
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CompletionOptions
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerLifecycleTest {
    @Test
    fun `start-up initializes the server with the client capabilities and the workspace folders`() {
        val project = createProject("main.c" to "int main;")
        // The server offers completion and no hover, and picks utf-8 for positions.
        val server = FakeLanguageServer(ServerCapabilities().apply {
            completionProvider = CompletionOptions()
            positionEncoding = "utf-8"
        })
        val configuration = startServer(project, server)

        val params = server.await("initialize", InitializeParams::class.java)
        assertEquals(true, params.capabilities.textDocument.completion.completionItem.snippetSupport)
        // The client offers all three encodings, and the server's choice of utf-8 becomes the
        // configuration's position encoding below.
        assertEquals(listOf("utf-16", "utf-8", "utf-32"), params.capabilities.general.positionEncodings)
        assertEquals(listOf(DocumentUri.of(project.baseDir).uri), params.workspaceFolders.map { it.uri })
        // Waiting for initialized ensures the server has received the initialized notification
        // before the configuration is checked.
        server.await("initialized", Any::class.java)

        assertEquals(configuration, LanguageServerManager.getInstance(project).findServerConfiguration(configuration.id))
        assertEquals("fake", configuration.serverInfo?.name)
        assertEquals(PositionEncoding.UTF8, configuration.positionEncoding)
        val file = project.file("main.c")
        assertTrue(configuration.isSupported(file, ServerFeatures.TextDocument.completion, ClientFeatures.TextDocument.completion))
        // Hover is missing from the server's capabilities, so it is unsupported even for a
        // supported file.
        assertFalse(configuration.isSupported(file, ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover))
    }

    @Test
    fun `stop sends shutdown and exit, and restart starts the server again`() {
        val project = createProject()
        val server = FakeLanguageServer()
        val first = startServer(project, server)
        val manager = LanguageServerManager.getInstance(project)

        // A restart shuts the old instance down with shutdown and then exit. It starts a new one
        // through the same fake server, whose record now holds two initialize requests.
        runBlocking { manager.restartServers() }
        assertEquals(listOf("shutdown", "exit"), server.received.map { it.first }.filter { it == "shutdown" || it == "exit" })
        assertEquals(2, server.params("initialize").size)
        // The first configuration is no longer registered after the restart.
        assertNull(manager.findServerConfiguration(first.id))

        runBlocking { manager.stopServers() }
        // The second exit, with count 2, comes from stopping the restarted instance.
        server.await("exit", Any::class.java, 2)
        assertTrue(manager.serverConfigurations().isEmpty())
    }

    @Test
    fun `a document open before a restart is opened on the new server`() {
        // The server asks for full document sync.
        val server = FakeLanguageServer(ServerCapabilities().apply { setTextDocumentSync(TextDocumentSyncKind.Full) })
        val project = openWithServer(server, "int main;").project!!

        runBlocking { LanguageServerManager.getInstance(project).restartServers() }
        // The second didOpen goes to the restarted instance and carries the document's text.
        assertEquals("int main;", server.await("textDocument/didOpen", DidOpenTextDocumentParams::class.java, 2).textDocument.text)
        // The sync client of the single configuration left after the restart manages a.c again.
        assertTrue(DocumentSyncSupport.client(LanguageServerManager.getInstance(project).serverConfigurations().single()).isManaged(DocumentUri.of(project.file("a.c"))))
    }
}
