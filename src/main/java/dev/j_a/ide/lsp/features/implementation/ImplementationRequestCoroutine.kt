/*
 * Packages a document URI and position so they can later be sent to any language server as an LSP
 * implementation request.
 */
package dev.j_a.ide.lsp.features.implementation

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.ImplementationParams
import org.eclipse.lsp4j.Position

internal class ImplementationRequestCoroutine(
        private val uri: DocumentUri,
        private val position: Position
) {
    /**
     * Used as a function reference, so one instance serves whichever server receives it.
     */
    suspend operator fun invoke(server: SuspendingLanguageServer<*>) =
        server.textDocumentService.implementation(
            ImplementationParams(
                uri.asIdentifier(),
                position,
            ),
        )
}
