/*
 * Checks that each document link from the server becomes one annotation over the link's range,
 * with the link target as its message, using the shared `annotate` helper.
 */
package dev.ide.lsp.features.documentLink

import com.intellij.openapi.util.TextRange
import dev.ide.lsp.features.diagnostics.annotate
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DocumentLinkTest {
    @Test
    fun `document links show on their ranges with their targets`() {
        val project = createProject("a.c" to "#include \"b.h\"\n")
        val server = FakeLanguageServer(ServerCapabilities().apply { documentLinkProvider = DocumentLinkOptions() })
        server.answers["textDocument/documentLink"] = { listOf(DocumentLink(Range(Position(0, 9), Position(0, 14)), "file:///b.h")) }
        startServer(project, server)

        val annotation = annotate(DocumentLinkAnnotator(), project).single()
        assertEquals(TextRange(9, 14), annotation.range)
        assertEquals("file:///b.h", annotation.message)
    }
}
