package dev.app.ide.lsp.features.rename

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.Messages
import com.intellij.refactoring.RefactoringBundle
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/**
 * Tells the user of [editor] that no server renames what is at the caret, with the server's [error] if it gave one.
 */
internal fun showRenameError(editor: Editor, error: ResponseErrorException?) {
    // The server's message is shown if it has one. When error is null or has no message, the
    // bundle's text is used instead.
    Messages.showMessageDialog(
        editor.project,
        error?.message ?: LanguageServerMessageBundle.i18n("rename.unavailable"),
        RefactoringBundle.message("rename.title"),
        Messages.getErrorIcon()
    )
}
