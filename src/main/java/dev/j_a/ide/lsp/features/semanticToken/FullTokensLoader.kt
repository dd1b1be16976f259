/*
 * Loads semantic tokens for a PSI file only while the request's document version is still current,
 * returning null in every other case.
 */
package dev.j_a.ide.lsp.features.semanticToken

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

class FullTokensLoader(private val input: SemanticTokensInput, private val project: Project, private val file: VirtualFile, private val psiFile: PsiFile) {
    suspend fun load(): SemanticTokensResult? {
        // The PSI validity check and document lookup run inside a read action; an invalid file or
        // one without a document ends the load with null.
        val document = readAction { fileDocumentOf(psiFile) } ?: return null
        val lspVersion = DocumentUri.lspVersionOf(document)
        // Skip loading when the document changed since the request was made
        if (lspVersion != input.documentIdentifier.version) {
            return null;
        }
        // Loading is handed to the project-level SemanticTokensService, keyed by the virtual file
        // and the document just checked.
        return SemanticTokensService.getInstance(project).loadSemanticTokens(file, document)
    }

    private fun fileDocumentOf(file: PsiFile): Document? {
        return file.takeIf(PsiFile::isValid)?.getFileDocument()
    }
}
