/*
 * Tests the implicit reference from main.c to a definition in foo.h, which is not open. The
 * reference's range in its element comes from the requested word, and navigating to the resolved
 * symbol opens foo.h at the definition. A LocationLink answer resolves to its selection range, and
 * an empty answer gives no reference.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DefinitionTest {
    private val project = createProject("main.c" to "int y = foo;", "foo.h" to "\nint foo;")
    private val server = FakeLanguageServer(ServerCapabilities().apply { definitionProvider = Either.forLeft(true) }).also { startServer(project, it) }
    private val foo = project.location("foo.h", 1, 4, 3)

    /**
     * Asks for offset 1 of the element at offset 8 of main.c, where "foo" starts.
     */
    private fun reference() = LanguageServerImplicitReferenceProvider().getImplicitReference(project.element("main.c", 8), 1)
    private fun target() = reference()!!.resolveReference().single() as LanguageServerSourceSymbol

    @Test
    fun `resolves to a definition in a file that is not open`() {
        server.answers["textDocument/definition"] = { listOf(foo) }
        assertEquals(TextRange(0, 3), reference()!!.getRangeInElement())
        assertEquals(Position(0, 9), server.await("textDocument/definition", DefinitionParams::class.java).position)
        target().navigate(true)
        // Navigation opens foo.h with the caret at offset 5, where "foo" starts.
        assertEquals(project.file("foo.h") to 5, FileEditorManager.getInstance(project).selectedTextEditor!!.run { virtualFile to caretModel.offset })
    }

    @Test
    fun `location link and empty answer`() {
        server.answers["textDocument/definition"] = { listOf(LocationLink(foo.uri, Range(Position(1, 0), Position(1, 8)), foo.range)) }
        // The symbol takes the selection range (5,8), not the whole target line.
        assertEquals(TextRange(5, 8), target().documentTextRange)
        server.answers["textDocument/definition"] = { emptyList<Location>() }
        // An empty answer leaves no implicit reference at all.
        assertNull(reference())
    }
}
