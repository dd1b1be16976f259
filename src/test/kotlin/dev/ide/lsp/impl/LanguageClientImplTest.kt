/*
 * Tests the client side of the connection by having a FakeLanguageServer call into the client and
 * checking what the client does. Each test starts the fake server for the temporary project and
 * sends requests and notifications through `server.client`. It then checks the replies, the files
 * and documents of the project, the selected editor, and what message-bus listeners or standard
 * output receive. `ask` blocks on each reply, and `printed` captures console output until a marker
 * appears. JUnit makes a new instance for each test method, so every test gets a fresh project and
 * server from the fields.
 */
package dev.ide.lsp.impl

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.ClientConfiguration
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class LanguageClientImplTest {
    /**
     * a.c holds two short lines that the edit, selection and diagnostic tests address by position,
     * old.c is renamed and gone.c is deleted by the applyEdit test.
     */
    private val project = createProject("a.c" to "int a;\nint b;\n", "old.c" to "x", "gone.c" to "y")
    private val server = FakeLanguageServer()

    /**
     * The request goes from the fake server to the client under test, and `get()` blocks until the
     * client's reply arrives, so the result is whatever the client answered.
     */
    private fun ask(method: String, params: Any?): Any? = server.client.request(method, params).get()

    /** What [block] prints until [until] is printed. */
    private fun printed(until: String, block: () -> Unit): String {
        val out = ByteArrayOutputStream()
        val original = System.out
        // The replacement stream flushes on every println, so text printed on other threads
        // becomes visible in `out` while the loop below polls it.
        System.setOut(PrintStream(out, true))
        try {
            block()
            // Output may be printed asynchronously, so the loop checks every 10 ms for up to 10
            // seconds. When the time runs out it does not fail; the caller's assertion then sees
            // whatever was printed.
            val deadline = System.currentTimeMillis() + 10_000
            while (until !in out.toString() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        } finally {
            // Restoring in `finally` keeps a failing block from leaving System.out redirected for
            // later tests.
            System.setOut(original)
        }
        return out.toString()
    }

    /**
     * Resolves the path against the project root and takes its document URI string; `uri("")` is
     * the root folder itself, which the workspace folder test compares against.
     */
    private fun uri(path: String) = DocumentUri.of(Path.of(project.basePath, path)).uri

    @Test
    fun `a registered feature is supported for matching documents until unregistered`() {
        val configuration = startServer(project, server)
        // The one document filter matches language "c" only. It is turned into a JSON tree with
        // the server's gson, so the options reach the client as JSON just as the other parameters
        // do.
        val options = JsonObject().apply { add("documentSelector", server.gson.toJsonTree(listOf(DocumentFilter("c", null, null)))) }
        ask("client/registerCapability", RegistrationParams(listOf(Registration("1", "textDocument/hover", options))))
        // a.py gives a file in the same project that the selector does not match.
        Files.writeString(Path.of(project.basePath, "a.py"), "")
        fun supported(path: String) = configuration.isSupported(project.file(path), ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover)
        // a.c matches the registered selector and a.py does not, so only the first is supported.
        assertEquals(listOf(true, false), listOf(supported("a.c"), supported("a.py")))
        // Unregistering uses the same id "1" and method as the registration, which takes hover
        // support away from a.c again.
        ask("client/unregisterCapability", UnregistrationParams(listOf(Unregistration("1", "textDocument/hover"))))
        assertFalse(supported("a.c"))
    }

    @Test
    fun `applyEdit applies text edits in order and file operations`() {
        startServer(project, server)
        // The later position comes first. Traced on "int a;\nint b;\n": (1,4)-(1,5) turns "b" into
        // "c", and the insert at (0,0) prefixes "// ". That gives the expected "// int a;\nint
        // c;\n".
        val edits = listOf(TextEdit(Range(Position(1, 4), Position(1, 5)), "c"), TextEdit(Range(Position(0, 0), Position(0, 0)), "// "))
        val edit = WorkspaceEdit(listOf(
            Either.forLeft(TextDocumentEdit(VersionedTextDocumentIdentifier(uri("a.c"), null), edits)),
            Either.forRight(CreateFile(uri("dir/new.c"))),
            Either.forRight(RenameFile(uri("old.c"), uri("dir/renamed.c"))),
            Either.forRight(DeleteFile(uri("gone.c"))),
        ))
        // The client must report the whole edit as applied.
        assertTrue((ask("workspace/applyEdit", ApplyWorkspaceEditParams(edit)) as ApplyWorkspaceEditResponse).isApplied)
        assertEquals("// int a;\nint c;\n", FileDocumentManager.getInstance().getDocument(project.file("a.c"))!!.text)
        // The first three paths must exist afterwards, and the renamed old.c and the deleted
        // gone.c must not. The dir folder is needed for both new.c and renamed.c.
        val files = listOf("a.c", "dir/new.c", "dir/renamed.c", "old.c", "gone.c")
        assertEquals(files.take(3), files.filter { Files.exists(Path.of(project.basePath, it)) })
    }

    @Test
    fun `an edit before the configuration is set is refused`() {
        // The answer to initialize runs while start-up is still waiting for it. The applyEdit sent
        // from inside it therefore reaches the client before the configuration is set, and it must
        // come back with isApplied false.
        server.answers["initialize"] = {
            assertFalse((ask("workspace/applyEdit", ApplyWorkspaceEditParams(WorkspaceEdit())) as ApplyWorkspaceEditResponse).isApplied)
            InitializeResult(ServerCapabilities())
        }
        startServer(project, server)
    }

    @Test
    fun `messages show as notifications or not at all, requests choose an action, documents open in an editor`() {
        startServer(project, server)
        // A Log message prints nothing and a Warning prints one notification line naming the
        // server "fake". The capture waits for the warning's text.
        val shown = printed("careful") {
            server.client.notify("window/showMessage", MessageParams(MessageType.Log, "quiet"))
            server.client.notify("window/showMessage", MessageParams(MessageType.Warning, "careful"))
        }
        assertEquals("[notification warning] fake: careful\n", shown)

        val request = ShowMessageRequestParams(listOf(MessageActionItem("yes"), MessageActionItem("no"))).apply { message = "sure?" }
        // In unit test mode the message request is answered with null and no action is chosen.
        ApplicationManager.getApplication().isUnitTestMode = true
        assertNull(ask("window/showMessageRequest", request))
        ApplicationManager.getApplication().isUnitTestMode = false
        // Outside unit test mode the choice is read from standard input. "2\n" picks the second
        // action, "no", and `finally` puts the original input stream back.
        val original = System.`in`
        System.setIn("2\n".byteInputStream())
        try { assertEquals("no", (ask("window/showMessageRequest", request) as MessageActionItem).title) } finally { System.setIn(original) }

        val show = ShowDocumentParams(uri("a.c")).apply { selection = Range(Position(1, 4), Position(1, 5)) }
        assertTrue((ask("window/showDocument", show) as ShowDocumentResult).isSuccess)
        assertEquals("b", FileEditorManager.getInstance(project).selectedTextEditor!!.selectionModel.selectedText)
    }

    @Test
    fun `the server reads the workspace folders and the configuration of the descriptor`() {
        // Settings {"clangd": {"fallbackFlags": "-std=c11"}}; the dotted section
        // "clangd.fallbackFlags" is looked up one key per segment.
        val settings = JsonObject().apply { add("clangd", JsonObject().apply { add("fallbackFlags", JsonPrimitive("-std=c11")) }) }
        startServer(project, server, object : FakeDescriptor(server) { override val clientConfiguration = ClientConfiguration(settings) })
        // The only workspace folder is the project root.
        assertEquals(uri(""), (ask("workspace/workspaceFolders", null) as List<*>).map { (it as WorkspaceFolder).uri }.single())
        val items = listOf(ConfigurationItem().apply { section = "clangd.fallbackFlags" }, ConfigurationItem().apply { section = "other" })
        // The answer has one entry per item, in order. The unknown section "other" gives null in
        // the second place.
        assertEquals("[\"-std=c11\", null]", ask("workspace/configuration", ConfigurationParams(items)).toString())
    }

    @Test
    fun `work done progress shows while it runs and a cancel reaches the server`() {
        // Cast to the holder to reach its `client` and `sessions`.
        val configuration = startServer(project, server) as LanguageServerHolder<*>
        val token = Either.forLeft<String, Int>("index")
        fun progress(token: Either<String, Int>, value: WorkDoneProgressNotification) =
            server.client.notify("\$/progress", ProgressParams(token, Either.forLeft(value)))
        val output = printed("done") {
            // The token is created first, and progress for a token never created, such as
            // "unknown", must print nothing.
            ask("window/workDoneProgress/create", WorkDoneProgressCreateParams(token))
            progress(token, WorkDoneProgressBegin().apply { title = "indexing"; cancellable = true })
            progress(Either.forLeft("unknown"), WorkDoneProgressBegin().apply { title = "never" })
            // The report line keeps the title from the begin and adds the message and percentage:
            // "indexing: 1/2 50%".
            progress(token, WorkDoneProgressReport().apply { message = "1/2"; percentage = 50; cancellable = true })
            ask("workspace/inlayHint/refresh", null)
            // Cancelling sends window/workDoneProgress/cancel with this token to the server, which
            // is checked after the output.
            configuration.client.cancelProgress(token)
            progress(token, WorkDoneProgressEnd())
        }
        // The end notification carries no message and prints "indexing: done". That is the text
        // `printed` waits for.
        assertEquals("[progress] indexing\n[progress] indexing: 1/2 50%\n[progress] indexing: done\n", output)
        assertEquals("\"index\"", server.await("window/workDoneProgress/cancel", JsonObject::class.java).get("token").toString())
    }

    @Test
    fun `partial results reach the session of their token`() {
        val configuration = startServer(project, server) as LanguageServerHolder<*>
        // A numeric token, so sessions are looked up by the Right side of the Either.
        val token = Either.forRight<String, Int>(7)
        var received: Any? = null
        // The answer runs while the symbol request is still pending, so the session for token 7
        // exists. Results for token 8 have no session, and the receive takes the first result
        // delivered to token 7's channel.
        server.answers["workspace/symbol"] = {
            server.client.notify("\$/progress", ProgressParams(Either.forRight(8), Either.forRight(listOf("lost"))))
            server.client.notify("\$/progress", ProgressParams(token, Either.forRight(listOf("found"))))
            received = runBlocking { configuration.sessions[token]!!.partialResults.receive() }
            emptyList<Any>()
        }
        val params = WorkspaceSymbolParams("q").apply { partialResultToken = token }
        // Blocks until the request and its answer, including the partial results sent from inside
        // it, have completed.
        runBlocking { configuration.sendRequestAsync(params) { it.workspaceService.symbol(params) } }
        assertEquals("[\"found\"]", received.toString())
        // After the request finishes, its session is removed.
        assertTrue(configuration.sessions.isEmpty())
    }

    @Test
    fun `refresh requests and pushed diagnostics reach their listeners`() {
        startServer(project, server)
        // A set, so the checks depend on neither order nor repeats of refresh reasons.
        val reasons = mutableSetOf<EditorRefreshReason>()
        val diagnostics = mutableListOf<String>()
        project.messageBus.connect().subscribe(LanguageServerRefreshListener.TOPIC, object : LanguageServerRefreshListener {
            override fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, documentUri: DocumentUri?) {
                reasons += reason
            }
        })
        project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
                diagnostics += params.diagnostics.map { it.message }
            }
        })
        ask("workspace/inlayHint/refresh", null)
        // Pushed diagnostics reach the diagnostics listener and also count as a refresh with
        // reason TextDocumentPushDiagnostics.
        server.client.notify("textDocument/publishDiagnostics", PublishDiagnosticsParams(uri("a.c"), listOf(Diagnostic(Range(Position(0, 0), Position(0, 1)), "bad"))))
        ask("workspace/semanticTokens/refresh", null)
        assertEquals(setOf(EditorRefreshReason.InlayHints, EditorRefreshReason.TextDocumentPushDiagnostics, EditorRefreshReason.SemanticTokens), reasons)
        assertEquals(listOf("bad"), diagnostics)
    }
}
