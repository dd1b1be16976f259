/*
 * Runs the code-action intention against a FakeLanguageServer. The first test picks each listed
 * action in turn through standard input: a CodeAction goes through codeAction/resolve and its edit
 * is applied, while a bare Command is sent back as workspace/executeCommand. The second test shows
 * that cancelling the calling coroutine ends the invocation while the actions are still being
 * fetched.
 */
package dev.ide.lsp.features.codeAction

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import kotlinx.coroutines.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CodeActionTest {
    @Test
    fun `the chosen action is resolved and applied, an action with only a command runs it`() {
        val project = createProject("a.c" to "int x\n")
        val server = FakeLanguageServer(ServerCapabilities().apply { setCodeActionProvider(CodeActionOptions().apply { resolveProvider = true }) })
        val file = PsiManager.getInstance(project).findFile(project.file("a.c"))!!
        val edit = WorkspaceEdit(mapOf(file.virtualFile.url to listOf(TextEdit(Range(Position(0, 5), Position(0, 5)), ";"))))
        server.answers["textDocument/codeAction"] = { listOf(Either.forRight<Command, CodeAction>(CodeAction("insert ;")), Either.forLeft(Command("run", "x.run"))) }
        // The resolve answer echoes the action it was sent and adds the edit only if that action
        // has no command, so "insert ;" comes back with its edit.
        server.answers["codeAction/resolve"] = { server.gson.fromJson(it, CodeAction::class.java).apply { if (command == null) this.edit = edit } }
        startServer(project, server)
        val editor = FileEditorManager.getInstance(project).openFile(file.virtualFile, true)[0]
        // Feeds "1" and then "2", each followed by a newline, to System.in before each invocation:
        // the first run picks the CodeAction and the second picks the Command.
        for (answer in "12") {
            System.setIn("$answer\n".byteInputStream())
            ApplicationManager.getApplication().invokeAndWait { LanguageServerPlaceholderIntention().invoke(project, editor, file) }
        }

        assertEquals("int x;\n", editor.document.text)
        assertEquals("x.run", server.await("workspace/executeCommand", ExecuteCommandParams::class.java).command)
    }

    @Test
    fun `cancelling while the actions are fetched stops the invocation`() {
        val project = createProject("a.c" to "int x\n")
        val server = FakeLanguageServer(ServerCapabilities().apply { setCodeActionProvider(true) })
        server.answers["textDocument/codeAction"] = { Thread.sleep(1000); listOf<Any>() }
        startServer(project, server)
        val file = PsiManager.getInstance(project).findFile(project.file("a.c"))!!
        val editor = FileEditorManager.getInstance(project).openFile(file.virtualFile, true)[0]
        var wentOn = false
        // wentOn is set only if invokeIntention returns within 200 ms. The server takes 1000 ms to
        // answer, so the timeout's cancellation has to end the call first.
        runBlocking { withTimeoutOrNull(200) { LanguageServerPlaceholderIntention().invokeIntention(project, file, editor); wentOn = true } }
        assertFalse(wentOn)
    }
}
