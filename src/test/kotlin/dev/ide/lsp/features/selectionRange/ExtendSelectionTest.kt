/*
 * Checks that extend selection returns the server's selection ranges around the caret, innermost
 * first, and that no read lock is held while waiting for the server.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.application.ApplicationManager.getApplication
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

class ExtendSelectionTest {
    @Test
    @Timeout(20)
    fun `select gives the server's ranges around the caret, innermost first, and holds no read lock while it waits`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { selectionRangeProvider = Either.forLeft(true) })
        server.answers["textDocument/selectionRange"] = {
            getApplication().invokeAndWait { getApplication().runWriteAction {} }
            listOf(SelectionRange(Range(Position(0, 2), Position(0, 4)), SelectionRange(Range(Position(0, 0), Position(0, 5)), null)))
        }
        val editor = openWithServer(server, "f(ab);")

        // Offset 3 is inside "ab", which spans offsets 2 to 4 of "f(ab);".
        val ranges = LanguageServerExtendWordSelectionHandler().select(editor.psiFile, "", 3, editor)
        // The outer range (0,5) follows from the parent link of the inner one.
        assertEquals(listOf(TextRange(2, 4), TextRange(0, 5)), ranges)
    }
}
