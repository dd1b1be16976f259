package dev.app.ide.lsp.features.rename

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.refactoring.RefactoringBundle
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle

/**
 * Asks the user for the new name of [oldName]; [newName] holds it once [showAndGet] returned true.
 */
internal class LanguageServerRenameDialog(private val project: Project, private val oldName: String) {
    /**
     * Reading this before showAndGet has returned true throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newName: String
        private set

    fun showAndGet(): Boolean {
        // The input is prefilled with oldName. Cancelling gives null, which returns false and
        // leaves newName unchanged.
        newName = Messages.showInputDialog(
            project,
            LanguageServerMessageBundle.i18n("rename.dialog.message", oldName),
            RefactoringBundle.message("rename.title"),
            null,
            oldName,
            null
        ) ?: return false
        return true
    }
}
