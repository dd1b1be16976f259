/*
 * Wraps an InlayHintParams so the inlay hint request can be passed as a function of the server
 * that will answer it.
 */
package dev.ide.lsp.features.inlayHints

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintParams
import org.eclipse.lsp4j.services.LanguageServer

internal class FetchInlayHintsLambda(private val params: InlayHintParams) {

    /**
     * Returns whatever the server sends, which can be null.
     */
    suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<InlayHint>? =
        server.textDocumentService.inlayHint(params)
}
