// Stand-in for IntelliJ's com.intellij.openapi.fileEditor.OpenFileDescriptor: a place in a file to
// navigate to (an offset, or a line and column).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

class OpenFileDescriptor private constructor(
    val project: Project,
    val file: VirtualFile,
    val offset: Int,
    val line: Int,
    val column: Int,
) : Navigatable {
    constructor(project: Project, file: VirtualFile, offset: Int) : this(project, file, offset, -1, -1)
    constructor(project: Project, file: VirtualFile, line: Int, column: Int) : this(project, file, -1, line, column)
    constructor(project: Project, file: VirtualFile) : this(project, file, 0)

    internal fun moveCaret(editor: Editor) {
        val document = editor.document
        val target = if (line < 0) offset else
            (document.getLineStartOffset(line.coerceIn(0, document.lineCount - 1)) + column)
                .coerceAtMost(document.getLineEndOffset(line.coerceIn(0, document.lineCount - 1)))
        editor.caretModel.moveToOffset(target)
    }

    override fun navigate(requestFocus: Boolean) {
        FileEditorManager.getInstance(project).openTextEditor(this, requestFocus)
    }
}
