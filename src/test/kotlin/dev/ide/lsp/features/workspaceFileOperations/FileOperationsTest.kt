/*
 * Checks that file creates, renames and deletes send workspace will and did requests only for
 * files matched by the server's filters, in the order the operations happen, and that the
 * WorkspaceEdit returned by willRenameFiles is applied before the rename.
 */
package dev.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FileOperationsTest {
    @Test
    fun `will and did requests for files the filters match, will edit applied`() {
        val project = createProject("a.ts" to "", "b.ts" to "import './a'", "x.txt" to "")
        // Matches only files, not folders, whose path ends in .ts.
        val ts = FileOperationOptions(listOf(FileOperationFilter(FileOperationPattern("**/*.ts").apply { matches = "file" })))
        val operations = FileOperationsServerCapabilities().apply { willCreate = ts; didCreate = ts; willRename = ts; didRename = ts; willDelete = ts; didDelete = ts }
        val server = FakeLanguageServer(ServerCapabilities().apply { workspace = WorkspaceServerCapabilities().apply { fileOperations = operations } })
        val base = DocumentUri.of(project.baseDir).uri
        // Replaces characters 10 to 11 of b.ts, the "a" in "import './a'", with "c".
        server.answers["workspace/willRenameFiles"] = { WorkspaceEdit(mapOf("$base/b.ts" to listOf(TextEdit(Range(Position(0, 10), Position(0, 11)), "c")))) }
        startServer(project, server)
        runWriteCommandAction(project) {
            project.baseDir.createChildData(this, "d.ts")
            project.file("a.ts").rename(this, "c.ts")
            // x.txt matches no filter, so renaming it sends no request.
            project.file("x.txt").rename(this, "y.txt")
            project.file("d.ts").delete(this)
        }

        // didDeleteFiles follows from the last operation, so waiting for it means all earlier
        // requests have been received.
        server.await("workspace/didDeleteFiles", Any::class.java)
        assertEquals("willCreateFiles didCreateFiles willRenameFiles didRenameFiles willDeleteFiles didDeleteFiles",
            server.received.map { it.first }.filter { it.startsWith("workspace/") }.joinToString(" ") { it.substring(10) })
        assertEquals(FileRename("$base/a.ts", "$base/c.ts"), server.await("workspace/didRenameFiles", RenameFilesParams::class.java).files.single())
        assertEquals("import './c'", FileDocumentManager.getInstance().getDocument(project.file("b.ts"))!!.text)
    }
}
