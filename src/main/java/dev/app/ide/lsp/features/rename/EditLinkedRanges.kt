/*
 * Renames all linked editing ranges of a target at once. After the user confirms a name in the
 * dialog, one text edit per range is applied in a single write command, using the configuration's
 * position encoding to convert the ranges.
 */
package dev.app.ide.lsp.features.rename

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.features.rename.linkedEditingRange.LinkedEditingRangeTarget
import org.eclipse.lsp4j.TextEdit

/**
 * Asks for a new name and writes it into all the linked ranges of [target] together.
 */
internal fun editLinkedRanges(editor: Editor, target: LinkedEditingRangeTarget) {
    val project = editor.project!!
    // Returns without asking anything when the target's configuration cannot be found in the
    // project.
    val configuration = target.configurationId.find(project) ?: return
    val dialog = LanguageServerRenameDialog(project, target.text)
    // Cancelling the dialog leaves the document untouched.
    if (!dialog.showAndGet()) return
    WriteCommandAction.runWriteCommandAction(project) {
        // Every range gets the same new text, so the linked occurrences stay identical.
        val edits = target.ranges.ranges.map { TextEdit(it, dialog.newName) }
        WorkspaceEditApplier.applyTextEdits(configuration.positionEncoding, target.uri.uri, edits)
    }
}
