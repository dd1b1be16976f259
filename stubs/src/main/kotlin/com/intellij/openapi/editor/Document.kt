// Stand-in for IntelliJ's com.intellij.openapi.editor.Document: a text buffer with line offsets, a
// modification stamp that grows with each change, and document listeners. Changes need write access;
// a read-only document throws ReadOnlyModificationException. Listeners are those of the EditorFactory multicaster.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.concurrency.ThreadingAssertions
import java.util.concurrent.atomic.AtomicLong

class Document(text: CharSequence) : UserDataHolderBase() {
    private val buffer = StringBuilder(text)

    @Volatile
    var modificationStamp: Long = stamps.incrementAndGet()
        private set

    var isWritable: Boolean = true
        private set

    val text: String get() = buffer.toString()
    val charsSequence: CharSequence get() = buffer.toString()
    val textLength: Int get() = buffer.length
    val lineCount: Int get() = buffer.count { it == '\n' } + 1

    fun getText(range: TextRange): String = buffer.substring(range.startOffset, range.endOffset)

    fun getLineNumber(offset: Int): Int {
        // An out-of-range offset fails here with IllegalArgumentException, where IntelliJ throws
        // IndexOutOfBoundsException.
        require(offset in 0..buffer.length) { "Offset $offset out of [0,${buffer.length}]" }
        var line = 0
        for (i in 0 until offset) if (buffer[i] == '\n') line++
        return line
    }

    fun getLineStartOffset(line: Int): Int {
        require(line in 0 until lineCount) { "Line $line out of [0,$lineCount)" }
        var offset = 0
        repeat(line) { offset = buffer.indexOf("\n", offset) + 1 }
        return offset
    }

    fun getLineEndOffset(line: Int): Int {
        val start = getLineStartOffset(line)
        return buffer.indexOf("\n", start).let { if (it < 0) buffer.length else it }
    }

    fun setReadOnly(readOnly: Boolean) {
        isWritable = !readOnly
    }

    fun insertString(offset: Int, text: CharSequence) = replaceString(offset, offset, text)

    fun setText(text: CharSequence) = replaceString(0, buffer.length, text)

    fun replaceString(startOffset: Int, endOffset: Int, text: CharSequence) {
        ThreadingAssertions.assertWriteAccess()
        if (!isWritable) throw ReadOnlyModificationException(this, "Document is read-only")
        val event = DocumentEvent(this, startOffset, buffer.substring(startOffset, endOffset), text.toString())
        allListeners().forEach { it.beforeDocumentChange(event) }
        buffer.replace(startOffset, endOffset, text.toString())
        modificationStamp = stamps.incrementAndGet()
        allListeners().forEach { it.documentChanged(event) }
    }

    /**
     * Only the EditorFactory multicaster's listeners are told; IntelliJ also tells listeners added
     * to the document itself.
     */
    private fun allListeners(): List<DocumentListener> = EditorFactory.getInstance().eventMulticaster.listeners


    private companion object {
        val stamps = AtomicLong()
    }
}

class ReadOnlyModificationException(val document: Document, message: String) : RuntimeException(message)
