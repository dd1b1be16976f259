/*
 * Wraps one code action as a suspending function that asks a language server to resolve it and
 * returns the resolved CodeAction.
 */
package dev.j_a.ide.lsp.features.formatting

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

internal class ResolveCodeActionLambda(private val codeActionOrCommand: Either<Command, CodeAction>) : suspend (SuspendingLanguageServer<out LanguageServer>) -> CodeAction {
  override suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): CodeAction {
    try {
      // Only the right side of the Either, the CodeAction, is sent to the server's resolve
      // request.
      return server.textDocumentService.resolveCodeAction(codeActionOrCommand.getRight())
    } catch (e: IllegalStateException) {
      // IllegalStateException passes through rethrow and is thrown again; other exceptions
      // propagate directly.
      throw rethrow(e)
    }
  }

  companion object {
    private fun rethrow(e: IllegalStateException): IllegalStateException = e
  }
}
