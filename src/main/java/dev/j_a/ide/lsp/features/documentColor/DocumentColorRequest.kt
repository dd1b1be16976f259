/*
 * Holds document color parameters and, when invoked with a suspending server, forwards them to its
 * text document service and returns the reported color entries.
 */
package dev.j_a.ide.lsp.features.documentColor

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.ColorInformation
import org.eclipse.lsp4j.DocumentColorParams
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Submits a [org.eclipse.lsp4j.DocumentColorParams] request to the server.
 */
internal class DocumentColorRequest(
  private val params: DocumentColorParams,
) {
  /**
   * Each call resends the same stored params and returns the server's list as is.
   */
  suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<ColorInformation> {
    return server.textDocumentService.documentColor(params)
  }
}
