/*
 * Tests the completion provider against a FakeLanguageServer. The server's items become
 * prioritized lookup elements in sortText order, and an incomplete list makes the result restart
 * on prefix change and stop. An item's documentation is fetched through completionItem/resolve and
 * rendered from markdown to HTML. A server without the completion capability is never asked, and
 * other contributors are not stopped. `complete` sets up a fresh project for each call and returns
 * the result set filled by one addCompletions call.
 */
package dev.ide.lsp.features.completion

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.model.Pointer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.platform.backend.documentation.*
import com.intellij.platform.backend.documentation.DocumentationResult.AsyncDocumentation
import com.intellij.psi.PsiManager
import com.intellij.util.ProcessingContext
import dev.j_a.ide.lsp.testing.*
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CompletionTest {
    /**
     * The detail is "d" plus the label, so the assertions can tell detail (shown as type text)
     * apart from label.
     */
    private fun item(label: String, sortText: String? = null) = CompletionItem(label).apply { this.sortText = sortText; detail = "d$label" }

    private fun complete(server: FakeLanguageServer) = CompletionResultSet().also {
        val project = createProject("a.c" to "int main() { ma }")
        startServer(project, server)
        val file = project.file("a.c")
        val editor = Editor(FileDocumentManager.getInstance().getDocument(file)!!, project, file)
        LanguageServerCompletionProvider().addCompletions(CompletionParameters(editor, PsiManager.getInstance(project).findFile(file)!!, 15), ProcessingContext(), it)
    }

    @Test
    fun `completion adds the server's items in order, and their documentation resolves`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { completionProvider = CompletionOptions(true, null) })
        // The list is marked incomplete, and malloc's sortText "1" sorts before main's "2".
        server.answers["textDocument/completion"] = { CompletionList(true, listOf(item("main", "2"), item("malloc", "1"))) }
        server.answers["completionItem/resolve"] = { item("malloc").apply { setDocumentation(MarkupContent("markdown", "**Allocates**")) } }
        val result = complete(server)

        assertEquals(Position(0, 15), server.await("textDocument/completion", CompletionParams::class.java).position)
        val items = result.elements.map { (it as PrioritizedLookupElement).delegate as LookupElementBuilder }
        assertEquals(listOf("malloc dmalloc", "main dmain"), items.map { "${it.presentableText} ${it.typeText}" })
        // An incomplete list sets restartOnPrefixChange, and the server's answer also stops the
        // result set.
        assertTrue(result.restartOnPrefixChange && result.isStopped)

        // The lookup object is a Pointer whose dereference yields the DocumentationTarget.
        val target = (items[0].`object` as Pointer<*>).dereference() as DocumentationTarget
        val html = runBlocking { (target.computeDocumentation() as AsyncDocumentation).supplier()!!.html }
        assertEquals("malloc", server.await("completionItem/resolve", CompletionItem::class.java).label)
        // The markdown bold in the resolved item becomes a strong element in the HTML.
        assertTrue("<strong>Allocates</strong>" in html, html)
    }

    @Test
    fun `a server without completion is not asked and other completions go on`() {
        val server = FakeLanguageServer()
        val result = complete(server)
        // Without the capability nothing is added and the set is not stopped, so other completions
        // still run.
        assertTrue(result.elements.isEmpty() && !result.isStopped)
        assertTrue(server.params("textDocument/completion").isEmpty())
    }

    @Test
    fun `items sort by sortText, else by label`() {
        // The label is used where sortText is missing, giving the keys c:0, z:a, a:a and b:b. z
        // and a tie on "a" and fall back to their labels, so the order is c, a, z, b.
        val sorted = listOf(item("b"), item("z", "a"), item("a"), item("c", "0")).sortedWith(CompletionItemComparator)
        assertEquals(listOf("c", "a", "z", "b"), sorted.map { it.label })
    }
}
