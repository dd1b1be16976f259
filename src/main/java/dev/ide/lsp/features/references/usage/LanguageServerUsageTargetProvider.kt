/*
 * Supplies Find Usages targets for the editor's file by blocking in a cancellable coroutine with
 * every server configuration, unfiltered.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import com.intellij.usages.UsageTargetProvider
import dev.j_a.ide.lsp.api.LanguageServerManager

class LanguageServerUsageTargetProvider : UsageTargetProvider {
    override fun getTargets(editor: Editor, file: PsiFile) = runBlockingCancellable {
        loadUsageTargets(editor, file, file.virtualFile, LanguageServerManager.getInstance(file.project).serverConfigurations(), file.project)
    }
}
