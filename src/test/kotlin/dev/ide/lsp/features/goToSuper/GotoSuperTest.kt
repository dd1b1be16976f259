/*
 * Checks that go-to-super first prepares a type hierarchy item at the caret and then asks for its
 * supertypes, and that it opens the supertype's file with the caret at the item's range.
 */
package dev.ide.lsp.features.goToSuper

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GotoSuperTest {
    @Test
    fun `go to super`() {
        val project = createProject("circle.h" to "class Circle : Shape {};", "shape.h" to "\nclass Shape {};")
        val server = FakeLanguageServer(ServerCapabilities().apply { typeHierarchyProvider = Either.forLeft(true) }).also { startServer(project, it) }
        fun item(path: String, line: Int) = project.location(path, line, 6, 5).let { TypeHierarchyItem(path, SymbolKind.Class, it.uri, it.range, it.range) }
        server.answers["textDocument/prepareTypeHierarchy"] = { listOf(item("circle.h", 0)) }
        server.answers["typeHierarchy/supertypes"] = { listOf(item("shape.h", 1)) }

        // Offset 8 is inside "Circle", which spans offsets 6 to 11 of circle.h.
        val editor = project.editor("circle.h", 8)
        ApplicationManager.getApplication().invokeAndWait { LanguageServerGotoSuperHandler().invoke(project, editor, project.element("circle.h", 0).containingFile) }
        assertEquals(project.file("shape.h") to 7, FileEditorManager.getInstance(project).selectedTextEditor!!.run { virtualFile to caretModel.offset })
    }
}
