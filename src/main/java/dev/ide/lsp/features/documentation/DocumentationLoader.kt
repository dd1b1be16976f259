/*
 * Turns a documentation target's stored file range into a language-server position and returns the
 * target's cached documentation for it. Each read of the pointer, and the offset-to-position
 * conversion, runs in its own short read action rather than holding one lock throughout.
 */
package dev.ide.lsp.features.documentation

import com.intellij.openapi.application.readAction
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position

internal class DocumentationLoader(private val target: AsyncLanguageServerDocumentationTarget) {
    suspend fun run(): DocumentationResult.Documentation? {
        // Must start without read access, since it suspends in several separate read actions.
        ThreadingAssertions.assertNoReadAccess()
        val project = target.psiRangePointer.project
        val file = readAction { target.psiRangePointer.dereference() }
        val range = readAction { target.psiRangePointer.range }
        val configuration = target.configurationId.find(project)
        // Gives null when the project is gone, the pointer no longer resolves, or the
        // configuration cannot be found.
        if (project.isDisposed || file == null || range == null || configuration == null) {
            return null
        }
        val document = file.fileDocument
        val virtualFile = file.virtualFile ?: return null
        val uri = DocumentUri.of(virtualFile)
        val offset = configuration.descriptor.clientCustomization.documentationSupport.getDocumentationTargetRequestOffset(range.startOffset, range.endOffset)

        fun offsetToPosition(): Position =
            configuration.positionEncoding.toPosition(document, offset)

        val position = readAction { offsetToPosition() }
        val language = file.language
        val fileExtension = virtualFile.extension
        return target.cachedDocumentation(project, configuration, uri, position, language, fileExtension)
    }
}
