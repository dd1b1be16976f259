package dev.j_a.ide.lsp.features.documentHighlight

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.DocumentHighlight
import org.eclipse.lsp4j.Position

/**
 * Sends a document highlight request to the server and returns the highlights.
 *
 * The position of [offset] is resolved directly when read access is already held,
 * otherwise inside a [readAction].
 */
internal class DocumentHighlightRequest(
  private val configuration: LanguageServerConfiguration<*>,
  private val document: Document,
  private val offset: Int,
  private val uri: String,
) {
  suspend operator fun invoke(): List<DocumentHighlight> {
    val position: Position =
      if (ApplicationManager.getApplication().isReadAccessAllowed) {
        resolvePosition(configuration, document, offset)
      } else {
        readAction {
          resolvePosition(configuration, document, offset)
        }
      }

    return configuration.sendRequestAsync(DocumentHighlightCoroutine(DocumentUri.of(uri), position)::invoke)
  }

  private fun resolvePosition(
    configuration: LanguageServerConfiguration<*>,
    document: Document,
    offset: Int,
  ): Position = configuration.positionEncoding.toPosition(document, offset)
}
