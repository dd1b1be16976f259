/*
 * Checks that adding a content root to the project sends didChangeWorkspaceFolders with that root
 * as the only added folder and nothing removed.
 */
package dev.j_a.ide.lsp.features.workspaceFolders

import com.intellij.openapi.roots.ProjectRootManager
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WorkspaceFoldersTest {
    @Test
    fun `a new content root is an added workspace folder`() {
        val project = createProject()
        // The server declares workspace folder support.
        val server = FakeLanguageServer(ServerCapabilities().apply { workspace = WorkspaceServerCapabilities(WorkspaceFoldersOptions().apply { supported = true }) })
        startServer(project, server)
        // The base folder of another temporary project serves as the new root.
        val root = createProject().baseDir
        ProjectRootManager.getInstance(project).addContentRoot(root)

        val event = server.await("workspace/didChangeWorkspaceFolders", DidChangeWorkspaceFoldersParams::class.java).event
        assertEquals(listOf(DocumentUri.of(root).uri) to 0, event.added.map { it.uri } to event.removed.size)
    }
}
