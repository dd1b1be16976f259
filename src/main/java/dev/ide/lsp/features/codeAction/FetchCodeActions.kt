package dev.ide.lsp.features.codeAction

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class FetchCodeActions(
    private val configuration: LanguageServerConfiguration<*>,
    private val params: CodeActionParams,
) {
    suspend fun fetch(): List<Either<Command, CodeAction>>? {
        return try {
            configuration.sendRequestAsync { it.textDocument().codeAction(params) }
        } catch (e: Exception) {
            configuration.logger.error(e)
            null
        }
    }
}
