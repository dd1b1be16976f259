/*
 * Holds prebuilt willSave parameters and, when invoked with a server, forwards them unchanged as a
 * suspend action.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.WillSaveTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Sends the given [WillSaveTextDocumentParams] to the server as `textDocument/willSave`.
 */
internal class WillSaveDocumentAction(private val params: WillSaveTextDocumentParams) :
  suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {

  /**
   * No document or read action is touched here; the params are sent exactly as given.
   */
  override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
    server.textDocumentService.willSave(params)
  }
}
