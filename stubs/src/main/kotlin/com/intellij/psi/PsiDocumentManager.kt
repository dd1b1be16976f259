// Stand-in for IntelliJ's com.intellij.psi.PsiDocumentManager: maps documents and PSI files to each other.
// The flat PSI always reads the document, so every document is committed.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

class PsiDocumentManager(private val project: Project) {
    fun getDocument(file: PsiFile): Document? = file.virtualFile?.let { FileDocumentManager.getInstance().getDocument(it) }

    fun commitAllDocuments() {}

    fun commitAllDocumentsUnderProgress(): Boolean = true

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
    }
}
