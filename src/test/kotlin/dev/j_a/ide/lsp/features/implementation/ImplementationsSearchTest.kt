/*
 * Checks that LanguageServerImplementationsSearch turns the locations from
 * textDocument/implementation into PSI elements handed to the processor in order. It also checks
 * that the search returns false when the processor stops it.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch.SearchParameters
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ImplementationsSearchTest {
    @Test
    fun `implementations until the processor stops`() {
        val project = createProject("shape.h" to "void area();", "a.c" to "void area() {}", "b.c" to "\nvoid area() {}")
        val server = FakeLanguageServer(ServerCapabilities().apply { implementationProvider = Either.forLeft(true) }).also { startServer(project, it) }
        // Both locations cover the four characters of "area". In a.c that is offset 5, and in b.c
        // the leading newline makes it offset 6.
        server.answers["textDocument/implementation"] = { listOf(project.location("a.c", 0, 5, 4), project.location("b.c", 1, 5, 4)) }

        val found = mutableListOf<PsiElement>()
        // Offset 5 in shape.h lies in "area".
        val parameters = SearchParameters(project.element("shape.h", 5))
        LanguageServerImplementationsSearch().execute(parameters, found::add)
        assertEquals(listOf("a.c" to 5, "b.c" to 6), found.map { it.containingFile.name to it.textOffset })
        // A processor that returns false on its first element makes the search return false.
        assertFalse(LanguageServerImplementationsSearch().execute(parameters) { false })
    }
}
