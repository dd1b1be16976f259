/*
 * Checks that the type definition returned by the server becomes a LanguageServerFakePsiElement in
 * point.h, with that range and text.
 */
package dev.ide.lsp.features.typeDefinition

import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TypeDefinitionTest {
    @Test
    fun `type definitions`() {
        val project = createProject("main.c" to "Point p;", "point.h" to "struct Point {};")
        val server = FakeLanguageServer(ServerCapabilities().apply { typeDefinitionProvider = Either.forLeft(true) }).also { startServer(project, it) }
        server.answers["textDocument/typeDefinition"] = { listOf(project.location("point.h", 0, 7, 5)) }

        // Offset 6 of main.c is the "p" in "Point p;".
        val type = LanguageServerTypeDefinition().getSymbolTypeDeclarations(project.element("main.c", 6))!!.single() as LanguageServerFakePsiElement
        // Character 7, length 5, of point.h gives (7,12), which is "Point". The presentable text
        // is "p", the text at the queried offset.
        assertEquals(listOf("point.h", TextRange(7, 12), "Point", "p"), listOf(type.containingFile.name, type.textRange, type.text, type.presentableText))
    }
}
