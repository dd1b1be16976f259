/*
 * Asks a language server, through its configuration, where the symbol at one position in a
 * document is defined.
 */
package dev.j_a.ide.lsp.features.definition

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Holds a fixed document and position, so each call to runSuspend builds fresh parameters from the
 * same target.
 */
internal class DefinitionRequest(
    private val configuration: LanguageServerConfiguration<*>,
    private val uri: DocumentUri,
    private val position: Position,
) {

    /**
     * The reply is either plain locations or location links, and null is allowed at every level,
     * so callers must handle a missing reply or null entries.
     */
    suspend fun runSuspend(): Either<List<Location?>?, List<LocationLink?>?>? {
        // The lambda gets the server that the configuration provides, and turns the URI into the
        // text document identifier that DefinitionParams expects.
        return configuration.sendRequestAsync { server: SuspendingLanguageServer<out LanguageServer> ->
            server.textDocumentService
                .definition(
                    DefinitionParams(
                        uri.asIdentifier(),
                        position
                    )
                )
        }
    }
}
