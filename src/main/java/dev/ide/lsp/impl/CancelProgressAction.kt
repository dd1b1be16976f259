package dev.ide.lsp.impl

import org.eclipse.lsp4j.WorkDoneProgressCancelParams
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Asks the client's language server to cancel the work-done progress identified by [token].
 */
internal class CancelProgressAction(
    private val client: LanguageClientImpl,
    private val token: Either<String, Int>,
) {
    suspend fun run() {
        LanguageClientImpl.serverOf(client).cancelProgress(WorkDoneProgressCancelParams(token))
    }
}
