/*
 * Holds the editor context for one rename. When invoked, it first tries a linked-editing rename
 * through the renamer, then the interactive server rename if that attempt returned false.
 */
package dev.app.ide.lsp.features.rename

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

internal class InteractiveRenameLambda(
    private val renamer: LanguageServerChoosingRenamer,
    private val project: Project,
    private val fileUri: DocumentUri,
    private val file: VirtualFile,
    private val editor: Editor,
    private val document: Document,
    private val caretOffset: Int,
) {
    suspend operator fun invoke() {
        // The same caret offset and URI go to both attempts, so the fallback works on the same
        // position the first try used.
        val renamed = renamer.renameWithLinkedEditingRanges(project, fileUri, file, editor, document, caretOffset)
        // Fall back to the interactive server rename when linked editing did not handle it
        if (!renamed) renamer.performInteractiveLanguageServerRename(project, file, editor, caretOffset, fileUri)
    }
}
