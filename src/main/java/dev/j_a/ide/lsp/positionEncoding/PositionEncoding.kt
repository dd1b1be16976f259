package dev.j_a.ide.lsp.positionEncoding

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PositionEncodingKind
import org.eclipse.lsp4j.Range

/**
 * How the characters of a [Position] are counted: in UTF-16 code units (the LSP default), UTF-8 bytes or
 * UTF-32 code points. Converts between document offsets (UTF-16) and LSP positions.
 */
enum class PositionEncoding(val kind: String) {
    UTF8(PositionEncodingKind.UTF8),
    UTF16(PositionEncodingKind.UTF16),
    UTF32(PositionEncodingKind.UTF32);

    /** The number of units that the UTF-16 text [text] takes in this encoding. */
    private fun unitsOf(text: CharSequence): Int = when (this) {
        UTF16 -> text.length
        // A surrogate pair counts as 1, e.g. an emoji counts 1 where UTF-16 counts 2.
        UTF32 -> Character.codePointCount(text, 0, text.length)
        // Counts by encoding the text, e.g. `é` counts 2 and an emoji counts 4.
        UTF8 -> text.toString().toByteArray(Charsets.UTF_8).size
    }

    fun toPosition(document: Document, offset: Int): Position {
        val line = document.getLineNumber(offset)
        val lineStart = document.getLineStartOffset(line)
        return Position(line, unitsOf(document.charsSequence.subSequence(lineStart, offset)))
    }

    /** The offset of [character] units into [line]; past the last line the document's end, past a line's end that end. */
    fun toOffset(document: Document, line: Int, character: Int): Int {
        // Lines out of range are clamped rather than throwing.
        if (line >= document.lineCount) return document.textLength
        if (line < 0) return 0
        val text = document.charsSequence
        var offset = document.getLineStartOffset(line)
        val lineEnd = document.getLineEndOffset(line)
        var units = 0
        // Steps over whole code points, so a character inside a multi-unit one yields the offset
        // after it. E.g. in UTF-8, on the line `éa`, character 1 gives offset 1.
        while (offset < lineEnd && units < character) {
            val codePoint = Character.codePointAt(text, offset)
            val chars = Character.charCount(codePoint)
            units += unitsOf(text.subSequence(offset, offset + chars))
            offset += chars
        }
        return offset
    }

    fun positionToOffset(document: Document, position: Position): Int = toOffset(document, position.line, position.character)

    fun rangeToTextRange(document: Document, range: Range): TextRange {
        val start = positionToOffset(document, range.start)
        // An end before the start is raised to the start, so the range is never negative.
        return TextRange(start, maxOf(start, positionToOffset(document, range.end)))
    }

    fun textRangeToRange(document: Document, textRange: TextRange): Range =
        Range(toPosition(document, textRange.startOffset), toPosition(document, textRange.endOffset))

    companion object {
        /** The encoding the server chose, UTF-16 when it names none or one the client does not know. */
        @JvmStatic
        fun of(kind: String?): PositionEncoding = entries.firstOrNull { it.kind == kind } ?: UTF16
    }
}
