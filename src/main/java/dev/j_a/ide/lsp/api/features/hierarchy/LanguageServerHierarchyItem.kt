package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.Range

/** An item of a server's type or call hierarchy: the document and the range of its name. */
interface LanguageServerHierarchyItem {
    val uri: String
    val range: Range?

    fun createFakePsiElement(project: Project, configuration: LanguageServerConfiguration<*>): PsiElement =
        LazyHierarchyPsiElement(project, this, configuration.positionEncoding)
}

/** The PSI element of a hierarchy [item]: its range in its file, found when first needed. */
class LazyHierarchyPsiElement(private val project: Project, val item: LanguageServerHierarchyItem, private val encoding: PositionEncoding) :
    UserDataHolderBase(), PsiElement {
    /**
     * Looked up on first use, not when the element is made.
     */
    private val file by lazy { DocumentUri.of(item.uri).findPsiFile(project)!! }

    override fun getProject() = project
    override fun getContainingFile() = file
    /**
     * Converted with the server's position encoding, so characters are counted as the server
     * counts them.
     */
    override fun getTextRange() = encoding.rangeToTextRange(file.fileDocument, item.range!!)
    override fun getText() = file.fileDocument.getText(textRange)
    override fun getParent() = file
    override fun getChildren() = emptyArray<PsiElement>()
    override fun isValid() = file.isValid
    /**
     * No AST node: the element stands only for a range in its file.
     */
    override fun getNode() = null
}
