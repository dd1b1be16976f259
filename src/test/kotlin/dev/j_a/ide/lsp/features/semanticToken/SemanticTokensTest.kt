/*
 * Checks that LanguageServerSemanticTokensAnnotator decodes a full token answer into highlighted
 * ranges named by token type and modifiers. A second pass asks for a delta against the first
 * result id and applies it to the previous token data.
 */
package dev.j_a.ide.lsp.features.semanticToken

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SemanticTokensTest {
    @Test
    fun `tokens, one over a line break, then a delta applied to them`() {
        val legend = SemanticTokensLegend(listOf("variable", "string"), listOf("declaration", "readonly"))
        val server = FakeLanguageServer(ServerCapabilities().apply { semanticTokensProvider = SemanticTokensWithRegistrationOptions(legend, SemanticTokensServerFull(true)) })
        server.answers["textDocument/semanticTokens/full"] = { SemanticTokens("1", listOf(0, 4, 1, 0, 3, 1, 4, 5, 1, 2)) }
        // Edit indices refer to the previous data. Index 1 has its one value replaced by 0, so the
        // first token starts at column 0, and the five values from index 5 are removed, dropping
        // the second token.
        server.answers["textDocument/semanticTokens/full/delta"] = { SemanticTokensDelta(listOf(SemanticTokensEdit(1, 1, listOf(0)), SemanticTokensEdit(5, 5, listOf())), "2") }
        val editor = openWithServer(server, "int x = 1;\ns = \"a\nb\";")
        val annotator = LanguageServerSemanticTokensAnnotator()
        // Runs collect, annotate and apply in order, as the annotator framework does, and lists
        // each annotation's range with its attribute name.
        fun highlights() = AnnotationHolder().also { annotator.apply(editor.psiFile, annotator.doAnnotate(annotator.collectInformation(editor.psiFile, editor, false)), it) }
            .annotations.map { it.range to it.textAttributes!!.externalName }

        assertEquals(listOf(TextRange(4, 5) to "variable.declaration.readonly", TextRange(15, 20) to "string.readonly"), highlights())
        // The second pass uses the delta, which leaves one token at offset 0.
        assertEquals(listOf(TextRange(0, 1) to "variable.declaration.readonly"), highlights())
        // The delta request names the id "1" of the full answer it builds on.
        assertEquals("1", server.await("textDocument/semanticTokens/full/delta", SemanticTokensDeltaParams::class.java).previousResultId)
    }
}
