// Stand-in for IntelliJ's com.intellij.openapi.fileEditor.FileDocumentManager: one document per file
// (line separators as \n), saved to disk on request, telling its listeners before and after saving.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()
    private val savedStamps = ConcurrentHashMap<Document, Long>()

    fun getDocument(file: VirtualFile): Document? {
        if (file.isDirectory || !file.isValid) return null
        return documents.computeIfAbsent(file) {
            // Always decodes as UTF-8, where IntelliJ uses the file's detected charset.
            val text = String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n')
            Document(text).also { document ->
                document.setReadOnly(!file.isWritable)
                savedStamps[document] = document.modificationStamp
            }
        }
    }

    fun getCachedDocument(file: VirtualFile): Document? = documents[file]

    fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

    fun isDocumentUnsaved(document: Document): Boolean = savedStamps[document] != document.modificationStamp

    val unsavedDocuments: Array<Document> get() = documents.values.filter(::isDocumentUnsaved).toTypedArray()

    fun saveDocument(document: Document) {
        val file = getFile(document) ?: return
        if (!isDocumentUnsaved(document)) return
        val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(FileDocumentManagerListener.TOPIC)
        publisher.beforeDocumentSaving(document)
        // Writes UTF-8 with \n separators; IntelliJ writes back the file's own charset and line
        // separator.
        file.setBinaryContent(document.text.toByteArray(Charsets.UTF_8))
        savedStamps[document] = document.modificationStamp
        publisher.afterDocumentSaved(document)
    }

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }
}

interface FileDocumentManagerListener {
    fun beforeDocumentSaving(document: Document) {}
    fun afterDocumentSaved(document: Document) {}

    companion object {
        @JvmField
        val TOPIC: Topic<FileDocumentManagerListener> = Topic("Document load, save and reload events", FileDocumentManagerListener::class.java)
    }
}
