package dev.app.ide.lsp.features.rename

import com.google.gson.JsonElement
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import dev.j_a.ide.lsp.testing.FakeLanguageServer
import dev.j_a.ide.lsp.testing.createProject
import dev.j_a.ide.lsp.testing.file
import dev.j_a.ide.lsp.testing.startServer
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class RenameTest {
    private val app = ApplicationManager.getApplication()
    private val foo = listOf(Range(pos(4), pos(7)), Range(pos(9), pos(12)))
    /**
     * Answers a rename request by replacing both foo ranges with newName under the requested
     * document's URI, whatever position was sent.
     */
    private val renameToNewName: (JsonElement?) -> Any = {
        val params = it!!.asJsonObject
        val uri = params["textDocument"].asJsonObject["uri"].asString
        WorkspaceEdit(mapOf(uri to foo.map { range -> TextEdit(range, params["newName"].asString) }))
    }

    private fun pos(character: Int) = Position(0, character)

    /** Runs [action] on the EDT with the caret in the first `foo` of `int foo; foo;`; returns the text and the output. */
    private fun rename(server: FakeLanguageServer, input: String = "", action: LanguageServerChoosingRenamer.() -> Unit): Pair<String, String> {
        val project = createProject("a.c" to "int foo; foo;")
        startServer(project, server)
        val file = project.file("a.c")
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The interactive renamer in these tests reads the new name from standard input and
        // prompts on standard output, so both are swapped for in-memory streams.
        System.setIn(input.byteInputStream())
        System.setOut(PrintStream(out, true))
        try {
            app.invokeAndWait {
                val editor = FileEditorManager.getInstance(project).openFile(file, true).single()
                // Offset 5 lies inside the first foo, which spans characters 4 to 7.
                editor.caretModel.moveToOffset(5)
                // The data context looks values up in a map keyed by data key names, so only the
                // project, editor and virtual file are available to the renamer.
                val data = mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.VIRTUAL_FILE.name to file)
                LanguageServerChoosingRenamer(DataContext(data::get)).action()
            }
        } finally {
            System.setOut(stdout)
            // Unit test mode is reset here after every test, including those that set it to true.
            app.isUnitTestMode = false
        }
        return FileDocumentManager.getInstance().getDocument(file)!!.text to out.toString()
    }

    @Test
    fun `interactive rename asks for the name of the prepared range and applies the server's edit`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { renameProvider = Either.forRight(RenameOptions(true)) })
        // prepareRename answers with the first foo range, which the prompt shows as 'foo'.
        server.answers["textDocument/prepareRename"] = { foo[0] }
        server.answers["textDocument/rename"] = renameToNewName
        val (text, out) = rename(server, "bar\n") { performRename() }
        assertTrue("Rename 'foo' to:" in out, out)
        assertEquals("int bar; bar;", text)
    }

    @Test
    fun `rename in test mode applies the server's edit`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { setRenameProvider(true) })
        server.answers["textDocument/rename"] = renameToNewName
        app.isUnitTestMode = true
        assertEquals("int bar; bar;", rename(server) { performRename("bar") }.first)
    }

    @Test
    fun `linked editing ranges are renamed together`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { setLinkedEditingRangeProvider(true) })
        server.answers["textDocument/linkedEditingRange"] = { LinkedEditingRanges(foo) }
        // No rename provider is given here; the rename comes from the two linked ranges alone.
        assertEquals("int bar; bar;", rename(server, "bar\n") { performRename() }.first)
    }

    @Test
    fun `a server error ends in an error notification and changes nothing`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { setRenameProvider(true) })
        server.answers["textDocument/rename"] = { throw ResponseErrorException(ResponseError(ResponseErrorCode.InvalidParams, "no <name>", null)) }
        app.isUnitTestMode = true
        val (text, out) = rename(server) { performRename("bar") }
        assertEquals("int foo; foo;", text)
        // The message's angle brackets are expected as HTML entities, and -32602 is the
        // InvalidParams code that the answer sent.
        assertTrue("[notification error] Rename failed: The language server could not rename (error -32602): no &lt;name&gt;" in out, out)
    }
}
