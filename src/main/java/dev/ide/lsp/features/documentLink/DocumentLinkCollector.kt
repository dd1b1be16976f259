/*
 * Asks each configured language server for the document links of one document and gathers the
 * non-empty replies, keyed by server configuration, into annotator data.
 */
package dev.ide.lsp.features.documentLink

import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerManager
import org.eclipse.lsp4j.DocumentLink
import org.eclipse.lsp4j.DocumentLinkParams
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

internal class DocumentLinkCollector(
    private val input: DocumentLinkAnnotatorInput,
    private val documentIdentifier: VersionedTextDocumentIdentifier,
) {
    suspend fun collect(): DocumentLinkAnnotatorData {
        val map = mutableMapOf<LanguageServerConfigurationId, List<DocumentLink>>()
        for (configurationId in input.configurations) {
            // Configurations the manager can no longer find are skipped instead of ending the
            // whole collection.
            val configuration = LanguageServerManager.getInstance(input.project).findServerConfiguration(configurationId) ?: continue
            val result = configuration.sendRequestAsync { it.textDocumentService.documentLink(DocumentLinkParams(documentIdentifier)) }
            // Null or empty replies are left out, so a server that returned no links gets no map
            // entry.
            if (!result.isNullOrEmpty()) {
                map[configurationId] = result
            }
        }
        return DocumentLinkAnnotatorData(input.documentIdentifier, map)
    }
}
