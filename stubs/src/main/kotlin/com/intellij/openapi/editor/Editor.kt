// Stand-in for IntelliJ's com.intellij.openapi.editor.Editor: a document with a caret and a selection,
// shown for a file of a project.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

class Editor(val document: Document, val project: Project?, val virtualFile: VirtualFile) : UserDataHolderBase() {
    val caretModel: CaretModel = CaretModel(this)
    val selectionModel: SelectionModel = SelectionModel(this)

    var isDisposed: Boolean = false
        internal set
}

/**
 * Holds a single caret offset, whereas IntelliJ's CaretModel can hold several carets.
 */
class CaretModel internal constructor(private val editor: Editor) {
    var offset: Int = 0
        get() = field.coerceAtMost(editor.document.textLength)
        private set

    fun moveToOffset(offset: Int) {
        this.offset = offset.coerceIn(0, editor.document.textLength)
    }
}

class SelectionModel internal constructor(private val editor: Editor) {
    var selectionStart: Int = 0
        private set
    var selectionEnd: Int = 0
        private set

    val hasSelection: Boolean get() = selectionStart != selectionEnd
    val selectedText: String? get() = if (hasSelection) editor.document.text.substring(selectionStart, selectionEnd) else null

    fun setSelection(startOffset: Int, endOffset: Int) {
        selectionStart = startOffset
        selectionEnd = endOffset
    }
}
