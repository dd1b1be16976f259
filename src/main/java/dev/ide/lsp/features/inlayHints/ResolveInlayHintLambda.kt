/*
 * Wraps one inlay hint so a server can be asked for its resolved form.
 */
package dev.ide.lsp.features.inlayHints

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.services.LanguageServer

internal class ResolveInlayHintLambda(private val hint: InlayHint) {

    /**
     * Returns the hint as the server resolves it.
     */
    suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): InlayHint =
        server.textDocumentService.resolveInlayHint(hint)
}
