/*
 * Binds a configuration to hint params, giving LanguageServerRequests a no-argument loader for the
 * hint request.
 */
package dev.ide.lsp.features.inlayHints

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintParams

internal class SendHintRequestLambda(
    private val configuration: LanguageServerConfiguration<*>,
    private val params: InlayHintParams
) {
    /**
     * Passes the fetch to the configuration, which picks the server that answers.
     */
    suspend fun invoke(): List<InlayHint>? =
        configuration.sendRequestAsync(FetchInlayHintsLambda(params)::invoke)
}
