// Stand-in for IntelliJ's com.intellij.openapi.fileEditor.FileEditorManager: opens and closes one text
// editor per file of a project and tells the FILE_EDITOR_MANAGER listeners.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

class FileEditorManager(private val project: Project) {
    private val editors = LinkedHashMap<VirtualFile, Editor>()

    /** The editor opened last, or null when none is open. */
    var selectedTextEditor: Editor? = null
        private set

    /** The files open in editors. */
    val openFiles: Array<VirtualFile> get() = synchronized(editors) { editors.keys.toTypedArray() }

    fun openFile(file: VirtualFile, focusEditor: Boolean): List<Editor> = listOfNotNull(openEditor(file))

    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? =
        openEditor(descriptor.file)?.also { descriptor.moveCaret(it) }

    private fun openEditor(file: VirtualFile): Editor? {
        synchronized(editors) { editors[file] }?.let { selectedTextEditor = it; return it }
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
        val editor = Editor(document, project, file)
        synchronized(editors) { editors[file] = editor }
        selectedTextEditor = editor
        // focusEditor is ignored and only fileOpened is published; IntelliJ also publishes
        // selectionChanged when the selected editor changes.
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
        return editor
    }

    fun closeFile(file: VirtualFile) {
        val editor = synchronized(editors) { editors.remove(file) } ?: return
        editor.isDisposed = true
        if (selectedTextEditor === editor) selectedTextEditor = synchronized(editors) { editors.values.lastOrNull() }
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }
}

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
    fun fileClosed(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField
        val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic("file editor events", FileEditorManagerListener::class.java)
    }
}
