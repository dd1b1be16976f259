package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExtendSelectionTest {
    @Test
    fun `select gives the server's ranges around the caret, innermost first`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { selectionRangeProvider = Either.forLeft(true) })
        server.answers["textDocument/selectionRange"] = {
            listOf(SelectionRange(Range(Position(0, 2), Position(0, 4)), SelectionRange(Range(Position(0, 0), Position(0, 5)), null)))
        }
        val editor = openWithServer(server, "f(ab);")

        val ranges = LanguageServerExtendWordSelectionHandler().select(editor.psiFile, "", 3, editor)
        assertEquals(listOf(TextRange(2, 4), TextRange(0, 5)), ranges)
    }
}
