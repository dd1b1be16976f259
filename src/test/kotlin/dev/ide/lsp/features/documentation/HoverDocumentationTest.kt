/*
 * Checks that hover documentation is requested for the start of the word at the given offset, that
 * its markdown is rendered as HTML, and that a second lookup of the same word reuses the answer
 * instead of asking the server again.
 */
package dev.ide.lsp.features.documentation

import com.intellij.platform.backend.documentation.DocumentationResult.AsyncDocumentation
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.testing.*
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HoverDocumentationTest {
    @Test
    fun `hover documentation of the word at the caret is shown as HTML and cached`() {
        val project = createProject("a.c" to "int\nmain() {}")
        val server = FakeLanguageServer(ServerCapabilities().apply { hoverProvider = Either.forLeft(true) })
        server.answers["textDocument/hover"] = { Hover(MarkupContent("markdown", "`int main()`")) }
        startServer(project, server)
        val psiFile = PsiManager.getInstance(project).findFile(project.file("a.c"))!!

        repeat(2) {
            val target = LanguageServerDocumentationTargetProvider().documentationTargets(psiFile, 7).single()
            val html = runBlocking { (target.computeDocumentation() as AsyncDocumentation).supplier()!!.html }
            assertTrue("<code>int main()</code>" in html, html)
        }
        // The request is made at (1,0), the start of the word, not at character 3 where the offset
        // falls.
        assertEquals(Position(1, 0), server.await("textDocument/hover", HoverParams::class.java).position)
        // Two lookups made only one hover request, so the second was served from the cache.
        assertEquals(1, server.params("textDocument/hover").size)
    }
}
