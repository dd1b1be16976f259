/*
 * Asks the language server for the locations that reference the symbol at one position in a
 * document, using the configuration's async request helper.
 */
package dev.ide.lsp.features.references.usage

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.ReferenceContext
import org.eclipse.lsp4j.ReferenceParams

internal class ReferenceLookup(private val configuration: LanguageServerConfiguration<*>, private val uri: DocumentUri, private val position: Position) {
    suspend fun runSuspend(): List<Location>? {
        // ReferenceContext(true) asks the server to include the declaration among the results, and
        // the reply is returned as given, including null.
        return configuration.sendRequestAsync { server ->
            server.textDocumentService.references(ReferenceParams(
                uri.asIdentifier(),
                position,
                ReferenceContext(true)))
        }
    }
}
