/*
 * Checks that each LanguageServerInlayHintsCollector adds only the hints of its own kind, with a
 * null kind taking the hints that have none. Hints without a tooltip are completed through
 * inlayHint/resolve, and hints that already have one keep it.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either.forLeft
import org.eclipse.lsp4j.jsonrpc.messages.Either.forRight
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class InlayHintsTest {
    @Test
    fun `each collector adds the hints of its kind, resolving those without a tooltip`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { inlayHintProvider = forRight(InlayHintRegistrationOptions().apply { resolveProvider = true }) })
        server.answers["textDocument/inlayHint"] = {
            listOf(InlayHint(Position(0, 5), forLeft(": int")).apply { kind = InlayHintKind.Type },
                InlayHint(Position(0, 10), forRight(listOf(InlayHintLabelPart("n:")))).apply { tooltip = forLeft("int n") })
        }
        // The resolve answer echoes the hint it was sent and adds a tooltip.
        server.answers["inlayHint/resolve"] = { server.gson.fromJson(it, InlayHint::class.java).apply { tooltip = forLeft("x's type") } }
        val file = openWithServer(server, "int x = f(1);").psiFile

        // One collector for the Type kind and one for hints without a kind, each filling its own
        // sink, rendered as offset, label and tooltip.
        val hints = listOf(InlayHintKind.Type, null).map { kind ->
            InlayTreeSink().also { LanguageServerInlayHintsCollector(kind).collectHintsForFile(file, it) }.inlays.map { Triple(it.first.offset, it.second, it.third) }
        }
        // The type hint had no tooltip and got the resolved "x's type". The other hint kept "int
        // n". A one-line file makes the offsets equal the characters.
        assertEquals(listOf(listOf(Triple(5, ": int", "x's type")), listOf(Triple(10, "n:", "int n"))), hints)
    }
}
