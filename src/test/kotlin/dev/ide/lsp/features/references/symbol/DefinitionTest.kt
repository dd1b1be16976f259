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
    private val foo = Range(Position(1, 4), Position(1, 7))

    private fun reference() = LanguageServerImplicitReferenceProvider().getImplicitReference(project.element("main.c", 8), 1)

    @Test
    fun `the reference resolves to a definition in a file that is not open and navigates there`() {
        server.answers["textDocument/definition"] = { listOf(Location(project.uri("foo.h"), foo)) }
        val reference = reference()!!
        assertEquals(TextRange(0, 3), reference.getRangeInElement())
        assertEquals(Position(0, 9), server.await("textDocument/definition", DefinitionParams::class.java).position)

        (reference.resolveReference().single() as LanguageServerSourceSymbol).navigate(true)
        val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
        assertEquals(project.file("foo.h") to 5, editor.virtualFile to editor.caretModel.offset)
    }

    @Test
    fun `a location link resolves to its target selection range, and an empty answer to no reference`() {
        server.answers["textDocument/definition"] = { listOf(LocationLink(project.uri("foo.h"), Range(Position(1, 0), Position(1, 8)), foo)) }
        assertEquals(TextRange(5, 8), (reference()!!.resolveReference().single() as LanguageServerSourceSymbol).documentTextRange)
        server.answers["textDocument/definition"] = { emptyList<Location>() }
        assertNull(reference())
    }
}
