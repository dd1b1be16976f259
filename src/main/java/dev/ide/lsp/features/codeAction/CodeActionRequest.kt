package dev.ide.lsp.features.codeAction

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

// Requests the code actions for the given params from a language server.
internal class CodeActionRequest(
    private val params: CodeActionParams,
) {
    suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<Either<Command, CodeAction>> {
        // Returns the server's list as it is, bare Commands mixed with CodeActions.
        return server.textDocumentService.codeAction(params)
    }
}
