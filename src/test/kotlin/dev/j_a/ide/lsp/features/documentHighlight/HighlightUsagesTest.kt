/*
 * Checks that LanguageServerHighlightUsagesHandler asks for highlights at the caret and turns each
 * DocumentHighlight into a text range paired with its kind.
 */
package dev.j_a.ide.lsp.features.documentHighlight

import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.DocumentHighlightKind.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HighlightUsagesTest {
    @Test
    fun `usages of the symbol at the caret are marked as written, read or named`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { documentHighlightProvider = Either.forLeft(true) })
        fun at(start: Int) = Range(Position(0, start), Position(0, start + 1))
        // The third highlight has no kind, and the assertion expects Text for it.
        server.answers["textDocument/documentHighlight"] = { listOf(DocumentHighlight(at(0), Write), DocumentHighlight(at(4), Read), DocumentHighlight(at(10))) }
        // Offset 4 is the second "x", which the request must send as position (0,4).
        val editor = openWithServer(server, "x = x; // x").apply { caretModel.moveToOffset(4) }

        val handler = LanguageServerHighlightUsagesHandler(editor, editor.psiFile).apply { highlightUsages() }
        assertEquals(listOf(TextRange(0, 1) to Write, TextRange(4, 5) to Read, TextRange(10, 11) to Text), handler.usages)
        assertEquals(Position(0, 4), server.await("textDocument/documentHighlight", DocumentHighlightParams::class.java).position)
    }
}
