package dev.j_a.ide.lsp.api.psi

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange

/** An element for a [range] of [file] that a server named, where the file's PSI has none. */
open class LanguageServerFakePsiElement(private val file: PsiFile, private val range: TextRange, val presentableText: String?, val locationString: String?) :
    UserDataHolderBase(), PsiElement, Navigatable {
    override fun getProject() = file.project
    override fun getContainingFile() = file
    override fun getTextRange() = range
    /**
     * Reads the document, not the PSI, so the text follows unsaved edits. The range must lie
     * within the document.
     */
    override fun getText() = file.fileDocument.getText(range)
    /**
     * The file is the direct parent, so a walk up the tree ends there at once.
     */
    override fun getParent() = file
    override fun getChildren() = emptyArray<PsiElement>()
    override fun isValid() = file.isValid
    /**
     * There is no AST node, because the element is not part of the file's tree.
     */
    override fun getNode() = null
    /**
     * Opens the file with the caret at the start of the range.
     */
    override fun navigate(requestFocus: Boolean) = OpenFileDescriptor(project, file.virtualFile, range.startOffset).navigate(requestFocus)

    companion object {
        /** The element at [location], if its file is found; in a read action. */
        fun of(configuration: LanguageServerConfiguration<*>, location: DocumentUriRange, name: String?) = location.documentUri.findPsiFile(configuration.project)
            ?.let { LanguageServerFakePsiElement(it, configuration.positionEncoding.rangeToTextRange(it.fileDocument, location.range), name, null) }
    }
}
