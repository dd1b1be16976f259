/*
 * Checks that LanguageServerColorProvider turns each ColorInformation from
 * textDocument/documentColor into an AWT color keyed by its text range.
 */
package dev.j_a.ide.lsp.features.documentColor

import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DocumentColorTest {
    @Test
    fun `each color comes with its range`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { colorProvider = Either.forLeft(true) })
        server.answers["textDocument/documentColor"] = { listOf(ColorInformation(Range(Position(0, 11), Position(0, 14)), Color(1.0, 0.0, 0.0, 0.5))) }
        val file = openWithServer(server, "a { color: red; }", "a.css").psiFile

        assertEquals(mapOf(TextRange(11, 14) to java.awt.Color(255, 0, 0, 128)), LanguageServerColorProvider().getColors(file))
    }
}
