/*
 * Asks the server for the code actions matching the stored params and turns any failure except
 * cancellation into a logged error and a null result.
 */
package dev.ide.lsp.features.codeAction

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either
import kotlin.coroutines.cancellation.CancellationException

internal class FetchCodeActions(
    private val configuration: LanguageServerConfiguration<*>,
    private val params: CodeActionParams,
) {
    suspend fun fetch(): List<Either<Command, CodeAction>>? {
        return try {
            configuration.sendRequestAsync { it.textDocumentService.codeAction(params) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation still propagates instead of
            // being logged as an error.
            throw e
        } catch (e: Exception) {
            configuration.logger.error(e)
            // Callers get null on failure and cannot tell it apart from the server returning null.
            null
        }
    }
}
