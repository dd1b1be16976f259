/*
 * Checks how positions convert between document offsets and LSP positions in the UTF-16, UTF-8 and
 * UTF-32 encodings, including clamping past a line or document end and UTF-16 as the encoding when
 * none is given. Also checks that a feature counts as supported only when both the server
 * capability and the client feature are present.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.testing.FakeLanguageServer
import dev.j_a.ide.lsp.testing.createProject
import dev.j_a.ide.lsp.testing.file
import dev.j_a.ide.lsp.testing.startServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CapabilityRulesTest {
    @Test
    fun `offsets and positions convert in each encoding with non-ASCII text`() {
        // "é" is 1 UTF-16 unit and 2 UTF-8 bytes; "𝄞" is 2 UTF-16 units, 4 UTF-8 bytes and 1 code point
        val document = Document("ab\né𝄞x\n")
        // "ab\n" is 3 characters, "é" is 1, and "𝄞" is 2 UTF-16 units, so "x" is at offset 6.
        val offsetOfX = 3 + 1 + 2
        val expected = mapOf(PositionEncoding.UTF16 to 3, PositionEncoding.UTF8 to 6, PositionEncoding.UTF32 to 2)
        for ((encoding, character) in expected) {
            // Each encoding must convert both ways, from offset to position and back.
            assertEquals(Position(1, character), encoding.toPosition(document, offsetOfX), "$encoding")
            assertEquals(offsetOfX, encoding.positionToOffset(document, Position(1, character)), "$encoding")
        }
        // past the end of a line or of the document
        assertEquals(2, PositionEncoding.UTF16.toOffset(document, 0, 99))
        assertEquals(document.textLength, PositionEncoding.UTF8.toOffset(document, 9, 0))
        // A null encoding gives UTF-16, which is the LSP default.
        assertEquals(PositionEncoding.UTF16, PositionEncoding.of(null))
    }

    @Test
    fun `a feature is supported only when both the client and the server offer it`() {
        val project = createProject("a.c" to "")
        val configuration = startServer(project, FakeLanguageServer(ServerCapabilities().apply { hoverProvider = Either.forLeft(true) }))
        val file = project.file("a.c")
        // A client feature whose lambda returns null counts as not offered by the client.
        val notOffered = ClientFeature("none") { null }

        assertTrue(configuration.isSupported(file, ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover))
        assertFalse(configuration.isSupported(file, ServerFeatures.TextDocument.hover, notOffered))
        // The server advertised only hover, so definition is unsupported even though the client
        // offers it.
        assertFalse(configuration.isSupported(file, ServerFeatures.TextDocument.definition, ClientFeatures.TextDocument.definition))
    }
}
