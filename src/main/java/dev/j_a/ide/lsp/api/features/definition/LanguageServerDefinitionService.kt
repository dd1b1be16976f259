package dev.j_a.ide.lsp.api.features.definition

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.definition.DefinitionRequest
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/**
 * Finds where the symbol at a position is defined (`textDocument/definition`).
 */
class LanguageServerDefinitionService {
    /**
     * The definitions of the symbol at [position], whose range in the document is [range]: the locations or the
     * target selection ranges of location links. When the server knows none and [fallbackToSource] is set, the
     * symbol's own range. Null when the server does not offer definitions for the document.
     */
    suspend fun loadDefinitionRanges(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        documentUri: DocumentUri,
        position: Position,
        range: Range,
        fallbackToSource: Boolean,
    ): List<DocumentUriRange>? {
        // When the document has no virtual file, the check is against the workspace-wide support.
        if (!configuration.isSupported(documentUri.findVirtualFile(), ServerFeatures.TextDocument.definition, ClientFeatures.TextDocument.definition)) {
            return null
        }
        val result = DefinitionRequest(configuration, documentUri, position).runSuspend()
        // A null result and an empty answer are treated alike.
        val definitions = result?.toDocumentUriRanges().orEmpty()
        // With fallbackToSource the result is never empty: the symbol's own range stands in.
        return definitions.ifEmpty { if (fallbackToSource) listOf(DocumentUriRange(documentUri, range)) else emptyList() }
    }

    companion object {
        /**
         * An application service, shared by all projects.
         */
        @JvmStatic
        fun getInstance(): LanguageServerDefinitionService = ApplicationManager.getApplication().getService(LanguageServerDefinitionService::class.java)
    }
}
