package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Range

/** An item of a server's type or call hierarchy: the document and the range of its name. */
interface LanguageServerHierarchyItem {
    val uri: String
    val range: Range?

    fun createFakePsiElement(project: Project, configuration: LanguageServerConfiguration<*>): PsiElement =
        LazyHierarchyPsiElement(project, this, configuration.positionEncoding)
}
