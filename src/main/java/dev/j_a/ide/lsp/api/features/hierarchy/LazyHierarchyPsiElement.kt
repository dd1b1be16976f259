package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding

/** The PSI element of a hierarchy [item]: its range in the file of its URI, which is looked up when first needed. */
class LazyHierarchyPsiElement(private val project: Project, val item: LanguageServerHierarchyItem, private val encoding: PositionEncoding) :
    UserDataHolderBase(), PsiElement {
    private val file by lazy { DocumentUri.of(item.uri).findPsiFile(project)!! }

    override fun getProject() = project
    override fun getContainingFile() = file
    override fun getTextRange() = encoding.rangeToTextRange(file.fileDocument, item.range!!)
    override fun getText() = file.fileDocument.getText(textRange)
    override fun getParent() = file
    override fun getChildren() = emptyArray<PsiElement>()
    override fun isValid() = file.isValid
    override fun getNode() = null
}
