/*
 * Holds what is needed to rebuild a LanguageServerDocumentationSymbol later: a smart pointer to
 * the file, the server configuration id, the completion item and its icon. Dereferencing returns
 * null when the file is gone, when its project is disposed, or when the configuration can no
 * longer be found in that project.
 */
package dev.ide.lsp.features.completion

import com.intellij.model.Pointer
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import javax.swing.Icon
import org.eclipse.lsp4j.CompletionItem

class LanguageServerDocumentationSymbolPointer(
    val psiFilePointer: SmartPsiElementPointer<PsiFile>,
    val configurationId: LanguageServerConfigurationId,
    val completionItem: CompletionItem,
    val icon: Icon?,
) : Pointer<LanguageServerDocumentationSymbol> {
    override fun dereference(): LanguageServerDocumentationSymbol? {
        val file = psiFilePointer.dereference() ?: return null
        val project = file.project
        if (project.isDisposed) return null
        val configuration = configurationId.find(project) ?: return null
        return LanguageServerDocumentationSymbol(file, configuration, completionItem, icon)
    }
}
