package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Finds identifiers in a server's files, where the client needs the symbol at an offset. By default an
 * identifier is a run of letters, digits and underscores.
 */
open class ClientLanguageSyntaxSupport {
    /**
     * Letters and digits of any script count, through Char.isLetterOrDigit.
     */
    open fun isIdentifierPart(c: Char): Boolean = c.isLetterOrDigit() || c == '_'

    /** The identifier at [offset] of [text], or ending there; null when there is none. */
    open fun findIdentifierRange(text: CharSequence, offset: Int): TextRange? {
        // An offset equal to text.length is valid: it finds an identifier ending at the end.
        if (offset < 0 || offset > text.length) return null
        var start = offset
        // For "foo_1 bar" at offset 5, start walks back to 0 and end stays at 5, giving 0..5.
        while (start > 0 && isIdentifierPart(text[start - 1])) start--
        var end = offset
        while (end < text.length && isIdentifierPart(text[end])) end++
        return if (start < end) TextRange(start, end) else null
    }

    /**
     * Ignores file; only the document text counts.
     */
    open fun findIdentifierRange(document: Document, offset: Int, file: PsiFile?): TextRange? =
        findIdentifierRange(document.charsSequence, offset)

    /** The range of the identifier at [offset] within [element], in the file. */
    open fun findElementRange(element: PsiElement, offset: Int): TextRange? =
        findIdentifierRange(element.containingFile.fileDocument.charsSequence, element.textRange.startOffset + offset)

    open fun findElementRange(file: PsiFile, offset: Int): TextRange? = findIdentifierRange(file.fileDocument.charsSequence, offset)

    /** The name of the identifier at [offset], empty when there is none. */
    open fun findElementName(file: PsiFile, offset: Int, document: Document): String =
        findIdentifierRange(document.charsSequence, offset)?.subSequence(document.charsSequence)?.toString() ?: ""

    /** The element of the file that is the identifier at [range], if any. */
    open fun PsiFile.findNameIdentifierElement(range: TextRange): PsiElement? =
        findElementAt(range.startOffset)?.takeIf { it.textRange == range }
}
