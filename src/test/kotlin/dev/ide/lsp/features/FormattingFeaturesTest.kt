/*
 * Runs folding, whole-file and range formatting, organize imports, on-type formatting and the
 * structure view against a FakeLanguageServer, with each test putting its request handlers into
 * `server.answers` and then calling the IDE-side feature class directly. Every test calls `served`
 * first, because it sets the server's capabilities, starts the server and fills `configuration`,
 * which only the structure test reads. Answers are lambdas that the server runs per request, so a
 * test can block or inspect the request parameters inside them.
 */
package dev.ide.lsp.features

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import dev.ide.lsp.features.documentSymbol.LanguageServerStructureViewModel
import dev.ide.lsp.features.folding.LanguageServerFoldingBuilder
import dev.ide.lsp.features.formatting.LanguageServerFormattingService
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.formatting.LanguageServerImportOptimizer
import dev.j_a.ide.lsp.features.onTypeFormatting.LanguageServerOnTypeFormatting
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.CountDownLatch

class FormattingFeaturesTest {
    /**
     * JUnit 5 creates a new instance for each test method by default, so each test gets its own
     * server and answers map.
     */
    private val server = FakeLanguageServer()
    /**
     * Set by `served`; reading it before `served` has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configuration: LanguageServerConfiguration<*>

    /** `a.c` of a new project, with the server running. */
    private fun served(text: String, capabilities: ServerCapabilities.() -> Unit) = createProject("a.c" to text).let {
        // The capabilities are applied before startServer is called, so they are in place when the
        // server starts.
        server.capabilities = ServerCapabilities().apply(capabilities)
        configuration = startServer(it, server)
        // The `!!` fails the test at once if a.c has no PSI file.
        PsiManager.getInstance(it).findFile(it.file("a.c"))!!
    }

    private fun edit(line: Int, from: Int, to: Int, text: String) = TextEdit(Range(Position(line, from), Position(line, to)), text)

    @Test
    fun `folds, to the line end without a character, none outside the root`() {
        val file = served("#include <a>\n#include <b>\nint f() {\n}\n") { foldingRangeProvider = forLeft(true) }
        server.answers["textDocument/foldingRange"] = {
            listOf(FoldingRange(0, 1).apply { kind = "imports" }, FoldingRange(2, 3).apply { startCharacter = 9; endCharacter = 0; collapsedText = "{}" })
        }
        // Folding reads PSI and the document, so the builder runs inside a read action. Each
        // region is rendered as range, placeholder and collapsed flag joined, so one string
        // comparison checks all three.
        val folds = { root: PsiElement ->
            ApplicationManager.getApplication().runReadAction<List<String>> {
                LanguageServerFoldingBuilder().buildFoldRegions(root, file.fileDocument, false).map { "${it.range}${it.placeholderText}${it.isCollapsedByDefault}" }
            }
        }
        assertEquals(listOf("(12,25)...true", "(35,36){}false"), folds(file))
        // Built for the file's first child rather than the whole file, the builder returns no
        // regions.
        assertEquals(listOf<String>(), folds(file.children[0]))
    }

    @Test
    fun `formatting of the file and a range`() {
        val file = served("int  x;\nint  y;\n") { documentFormattingProvider = forLeft(true); documentRangeFormattingProvider = forLeft(true) }
        server.answers["textDocument/formatting"] = { listOf(edit(0, 3, 5, " ")) }
        server.answers["textDocument/rangeFormatting"] = { listOf(edit(1, 3, 5, " ")) }
        // Both calls run on the event dispatch thread through invokeAndWait, in order, so the
        // range call sees the text already changed by the first call.
        ApplicationManager.getApplication().invokeAndWait {
            LanguageServerFormattingService().format(file, null)
            LanguageServerFormattingService().format(file, TextRange(7, 14))
        }
        assertEquals("int x;\nint y;\n", file.fileDocument.text)
    }

    @Test
    fun `organize imports is resolved and applied`() {
        val file = served("b;a;") { codeActionProvider = forRight(CodeActionOptions(listOf("source.organizeImports")).apply { resolveProvider = true }) }
        // The edit map is keyed by a.c's URI string, as WorkspaceEdit.changes requires.
        val edits = mapOf(DocumentUri.of(file.virtualFile).uri to listOf(edit(0, 0, 4, "a;b;")))
        server.answers["textDocument/codeAction"] = { listOf(CodeAction("Organize").apply { kind = "source.organizeImports" }) }
        // The action listed by codeAction has no edit, so the text can change only if the
        // optimizer sends codeAction/resolve and applies the edit in that answer.
        server.answers["codeAction/resolve"] = { CodeAction("Organize").apply { edit = WorkspaceEdit(edits) } }
        // processFile returns the Runnable that does the change, and the Runnable runs inside a
        // write command action.
        runWriteCommandAction(file.project, LanguageServerImportOptimizer().processFile(file))
        assertEquals("a;b;", file.fileDocument.text)
    }

    @Test
    fun `on-type edits apply unless stale`() {
        val file = served("{\nx;}") { documentOnTypeFormattingProvider = DocumentOnTypeFormattingOptions("}") }
        // With a count of 2, neither answer returns before both requests have arrived, so the
        // first request is answered only after the "/" has been inserted and its answer is stale.
        val asked = CountDownLatch(2)
        server.answers["textDocument/onTypeFormatting"] = { params ->
            asked.countDown()
            asked.await() // the stale answer (at character 3) indents by 1, the other by 2
            listOf(edit(1, 0, 0, " ".repeat(4 - server.gson.fromJson(params, TextDocumentPositionParams::class.java).position.character)))
        }
        val editor = Editor(file.fileDocument, file.project, file.virtualFile).apply { caretModel.moveToOffset(5) }
        val type = { runWriteCommandAction(file.project) { LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, file, '}') } }
        type()
        // Waits until the first request has reached the server, so that request was made for the
        // text before the insert.
        server.await("textDocument/onTypeFormatting", Any::class.java)
        runWriteCommandAction(file.project) { editor.document.insertString(0, "/") }
        type()
        // Nothing signals when the answers have been applied, so the test waits half a second
        // before it checks the text.
        Thread.sleep(500)
        // Two spaces is the indent of the answer at character 2, so only the second answer was
        // applied and the stale one was dropped.
        assertEquals("/{\n  x;}", editor.document.text)
    }

    @Test
    fun `structure, and the innermost symbol at the caret`() {
        val file = served("struct s {\n  int x;\n};\n") { documentSymbolProvider = forLeft(true) }
        // Both symbol ranges run from character 0 of the first line to character 9 of the last
        // line.
        val range = { first: Int, last: Int -> Range(Position(first, 0), Position(last, 9)) }
        val x = DocumentSymbol("x", SymbolKind.Field, range(1, 1), range(1, 1))
        server.answers["textDocument/documentSymbol"] = { listOf(DocumentSymbol("s", SymbolKind.Struct, range(0, 2), range(0, 0), null, listOf(x))) }
        val model = LanguageServerStructureViewModel(configuration, file, Editor(file.fileDocument, file.project, file.virtualFile).apply { caretModel.moveToOffset(14) })
        // Renders an element as its presentable text followed by its children in parentheses,
        // recursively, so a leaf ends with "()".
        fun tree(element: TreeElement): String = element.presentation.presentableText + element.children.joinToString(",", "(", ")") { tree(it) }
        assertEquals("a.c(s(x()))", tree(model.root))
        // The model returns the server's DocumentSymbol itself for the innermost symbol at the
        // caret, so an equality check against x is enough.
        assertEquals(x, model.getCurrentEditorElement())
    }
}
