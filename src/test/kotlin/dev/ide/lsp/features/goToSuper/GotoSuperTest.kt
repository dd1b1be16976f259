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
    fun `go to super navigates to the supertype of the type at the caret`() {
        val project = createProject("circle.h" to "class Circle : Shape {};", "shape.h" to "\nclass Shape {};")
        val server = FakeLanguageServer(ServerCapabilities().apply { typeHierarchyProvider = Either.forLeft(true) }).also { startServer(project, it) }
        fun item(path: String, line: Int) = Range(Position(line, 6), Position(line, 11)).let { TypeHierarchyItem(path, SymbolKind.Class, project.uri(path), it, it) }
        server.answers["textDocument/prepareTypeHierarchy"] = { listOf(item("circle.h", 0)) }
        server.answers["typeHierarchy/supertypes"] = { listOf(item("shape.h", 1)) }

        val editors = FileEditorManager.getInstance(project)
        val editor = editors.openFile(project.file("circle.h"), true).single().apply { caretModel.moveToOffset(8) }
        ApplicationManager.getApplication().invokeAndWait { LanguageServerGotoSuperHandler().invoke(project, editor, project.element("circle.h", 0).containingFile) }
        assertEquals(Position(0, 8), server.await("textDocument/prepareTypeHierarchy", TypeHierarchyPrepareParams::class.java).position)
        assertEquals(project.file("shape.h") to 7, editors.selectedTextEditor!!.let { it.virtualFile to it.caretModel.offset })
    }
}
