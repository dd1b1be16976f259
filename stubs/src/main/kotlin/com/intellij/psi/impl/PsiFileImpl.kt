// Stand-in for IntelliJ's PSI implementation (com.intellij.psi.impl): a flat file whose children are the
// words (identifier runs) and the gaps between them, always in step with the file's document.
package com.intellij.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class PsiFileImpl(private val project: Project, private val file: VirtualFile) : UserDataHolderBase(), PsiFile, ASTNode {
    private var cachedChildren: Pair<Long, Array<PsiElement>>? = null

    override fun getProject(): Project = project
    override fun getContainingFile(): PsiFile = this
    override fun getVirtualFile(): VirtualFile = file
    override fun getFileDocument(): Document = FileDocumentManager.getInstance().getDocument(file)!!
    override fun getName(): String = file.name
    override fun getFileType(): FileType = FileType(file.extension ?: "")
    /**
     * The language is named after the extension here instead of coming from the file type.
     */
    override fun getLanguage(): Language = Language(file.extension ?: "TEXT")
    override fun getText(): String = fileDocument.text
    override fun getTextRange(): TextRange = TextRange(0, fileDocument.textLength)
    /**
     * IntelliJ gives a PSI file's directory as its parent, but this stub gives null.
     */
    override fun getParent(): PsiElement? = null
    override fun isValid(): Boolean = file.isValid && !project.isDisposed
    override fun getNode(): ASTNode = this
    override fun getPsi(): PsiElement = this

    @Synchronized
    override fun getChildren(): Array<PsiElement> {
        val document = fileDocument
        cachedChildren?.takeIf { it.first == document.modificationStamp }?.let { return it.second }
        val text = document.text
        val children = mutableListOf<PsiElement>()
        var start = 0
        while (start < text.length) {
            val inWord = isWordChar(text[start])
            var end = start
            while (end < text.length && isWordChar(text[end]) == inWord) end++
            children += PsiWordElement(this, TextRange(start, end), text.substring(start, end))
            start = end
        }
        return children.toTypedArray().also { cachedChildren = document.modificationStamp to it }
    }

    override fun findElementAt(offset: Int): PsiElement? = children.firstOrNull { it.textRange.contains(offset) }

    /**
     * Compared by file and project here, whereas IntelliJ's PSI files use identity equality.
     */
    override fun equals(other: Any?): Boolean = other is PsiFileImpl && other.file == file && other.project === project
    override fun hashCode(): Int = file.hashCode()
    override fun toString(): String = "PsiFile:${file.name}"

    private fun isWordChar(c: Char): Boolean = c.isLetterOrDigit() || c == '_'
}

/** A word (identifier run) or the gap between two words. */
class PsiWordElement(private val file: PsiFile, private val range: TextRange, private val text: String) :
    UserDataHolderBase(), PsiElement, ASTNode {
    override fun getProject(): Project = file.project
    override fun getContainingFile(): PsiFile = file
    override fun getTextRange(): TextRange = range
    override fun getText(): String = text
    override fun getParent(): PsiElement = file
    override fun getChildren(): Array<PsiElement> = emptyArray()
    override fun isValid(): Boolean = file.isValid && file.fileDocument.let {
        range.endOffset <= it.textLength && it.getText(range) == text
    }
    override fun getNode(): ASTNode = this
    override fun getPsi(): PsiElement = this

    override fun equals(other: Any?): Boolean = other is PsiWordElement && other.file == file && other.range == range && other.text == text
    override fun hashCode(): Int = range.hashCode()
    override fun toString(): String = "PsiElement($text)"
}
