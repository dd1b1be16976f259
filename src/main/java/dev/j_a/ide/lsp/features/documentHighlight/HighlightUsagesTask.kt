package dev.j_a.ide.lsp.features.documentHighlight

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the caret offset in a read action, then highlights the usages at that offset
 * with the given language server configurations.
 */
internal class HighlightUsagesTask(
  private val handler: LanguageServerHighlightUsagesHandler,
  private val project: Project,
  private val file: VirtualFile,
  private val configurations: Collection<LanguageServerConfiguration<*>>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val document = handler.editor.document

    val selectionOffset: Int =
      readAction {
        handler.editor.caretModel.offset
      }
    handler.highlightUsages(scope, project, file, document, selectionOffset, configurations)
  }
}
