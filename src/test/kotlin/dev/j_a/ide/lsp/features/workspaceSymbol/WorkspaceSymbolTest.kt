/*
 * Tests the go-to-class and go-to-symbol contributors backed by workspace/symbol. `offered`
 * collects names for pattern "q", then navigates to each element of each name and records its text
 * with the caret offset it lands on. The server advertises resolve support, which the second test
 * uses for a symbol that comes with only a URI.
 */
package dev.j_a.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.util.indexing.FindSymbolParameters
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.SymbolKind.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Class A and function f, found by `workspace/symbol` for the pattern "q". */
class WorkspaceSymbolTest {
    private val project = createProject("a.ts" to "class A {}\nfunction f() {}\n")
    private val uri = DocumentUri.of(project.file("a.ts")).uri
    /**
     * WorkspaceSymbolOptions(true) sets resolveProvider.
     */
    private val server = FakeLanguageServer(ServerCapabilities().apply { workspaceSymbolProvider = Either.forRight(WorkspaceSymbolOptions(true)) })

    /**
     * An empty range at [line] and [column].
     */
    private fun at(line: Int, column: Int) = Location(uri, Range(Position(line, column), Position(line, column)))

    /** The items offered, each with the offset that choosing it opens. */
    private fun offered(contributor: ChooseByNameContributorEx): List<String> {
        // Started here so each test can set its answers first.
        startServer(project, server)
        val parameters = FindSymbolParameters("q", project)
        val items = mutableListOf<String>()
        // Returning true keeps the names coming, and each element is navigated and recorded as its
        // text plus the caret offset in the selected editor.
        contributor.processNames({ name ->
            contributor.processElementsWithName(name, {
                it.navigate(true)
                items.add("$it@${FileEditorManager.getInstance(project).selectedTextEditor!!.caretModel.offset}")
            }, parameters)
            true
        }, parameters)
        // The pattern reaches the server unchanged as the query.
        assertEquals("q", server.await("workspace/symbol", WorkspaceSymbolParams::class.java).query)
        return items
    }

    @Test
    fun `go to class offers the classes of a symbol information answer`() {
        // Only the Class symbol is offered: A at (0,6), which is offset 6.
        server.answers["workspace/symbol"] = { listOf(SymbolInformation("A", Class, at(0, 6)), SymbolInformation("f", Function, at(1, 9))) }
        assertEquals(listOf("A (Class)@6"), offered(LanguageServerGotoClassContributor()))
    }

    @Test
    fun `go to symbol offers all symbols of a workspace symbol answer, resolving one without a range`() {
        server.answers["workspace/symbol"] = { listOf(WorkspaceSymbol("A", Class, Either.forLeft(at(0, 6))), WorkspaceSymbol("f", Function, Either.forRight(WorkspaceSymbolLocation(uri)))) }
        server.answers["workspaceSymbol/resolve"] = { WorkspaceSymbol("f", Function, Either.forLeft(at(1, 9))) }
        assertEquals(listOf("A (Class)@6", "f (Function)@20"), offered(LanguageServerGotoSymbolContributor()))
    }
}
