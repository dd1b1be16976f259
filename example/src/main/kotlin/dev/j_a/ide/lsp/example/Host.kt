package dev.j_a.ide.lsp.example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import java.nio.file.Path

/** A user command: the rest of the input line is its argument. */
typealias Command = Host.(String) -> Unit

/**
 * The part of the IDE that the example plays: one project, its editors, and the user's commands.
 */
class Host(val project: Project) {
    /**
     * These getters are read again on each use, so commands always act on the editor that is
     * selected at that moment.
     */
    val editor: Editor
        get() = FileEditorManager.getInstance(project).selectedTextEditor ?: error("no editor: open a file first")
    val document: Document get() = editor.document
    val file: VirtualFile get() = editor.virtualFile
    val psiFile: PsiFile get() = PsiManager.getInstance(project).findFile(file)!!

    val configurations: Collection<LanguageServerConfiguration<*>>
        get() = LanguageServerManager.getInstance(project).serverConfigurations()

    /** The file at [path], relative to the project. */
    fun resolve(path: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.basePath).resolve(path)) ?: error("no file $path")

    /** Runs [block] on the event dispatch thread, as the IDE runs user actions. */
    fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        // invokeAndWait blocks until the block has run. runCatching carries an exception back to
        // this thread, and getOrThrow rethrows it there.
        ApplicationManager.getApplication().invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /** `path:line:column` (1-based) of [offset] in [file]. */
    fun location(file: VirtualFile, offset: Int): String {
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        val line = document.getLineNumber(offset)
        // Both parts are 1-based. For example, offset 10 on a line that starts at offset 7 gives
        // column 4.
        return "${relative(file)}:${line + 1}:${offset - document.getLineStartOffset(line) + 1}"
    }

    fun relative(file: VirtualFile): String = Path.of(project.basePath).relativize(file.toNioPath()).toString()

    /** The offset of `LINE:COLUMN` (1-based) in the current document. */
    fun offsetOf(lineColumn: String): Int {
        val (line, column) = lineColumn.trim().split(':').map { it.toInt() - 1 }
        return minOf(document.getLineStartOffset(line) + column, document.getLineEndOffset(line))
    }
}
