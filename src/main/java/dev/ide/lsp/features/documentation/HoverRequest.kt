package dev.ide.lsp.features.documentation

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.services.LanguageServer

/** Sends a hover request for the given document position to a language server. */
internal class HoverRequest(
    private val uri: DocumentUri,
    private val position: Position,
) {
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): Hover? =
        server.textDocumentService.hover(HoverParams(uri.asIdentifier(), position))
}
