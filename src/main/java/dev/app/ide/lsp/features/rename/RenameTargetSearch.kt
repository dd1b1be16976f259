/*
 * Asks language servers one at a time to rename the symbol at an editor offset, stopping at the
 * first one whose rename the renamer reports as done.
 */
package dev.app.ide.lsp.features.rename

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position

/**
 * Tries the given language servers in turn until one of them performs the rename.
 */
internal class RenameTargetSearch(
  private val configurations: Collection<LanguageServerConfiguration<*>>,
  private val renamer: LanguageServerChoosingRenamer,
  private val documentUri: DocumentUri,
  private val newName: String,
  private val document: Document,
  private val offset: Int,
) {
  suspend fun search() {
    for (configuration in configurations) {
      // Recomputed for each server under a read action, since each configuration may encode
      // positions differently.
      val position = readAction {
        toPosition(configuration, document, offset)
      }

      val done = renamer.sendRenameAndApply(configuration, documentUri.asIdentifier(), position, newName)

      // If no server reports success, the loop just ends with nothing renamed.
      if (done) {
        break
      }
    }
  }

  private companion object {
    private fun toPosition(
      config: LanguageServerConfiguration<*>,
      document: Document,
      offset: Int,
    ): Position = config.positionEncoding.toPosition(document, offset)
  }
}
