/*
 * Captures a handler, editor, element and offset so one suspending call can later fetch
 * language-server selection ranges without arguments.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal class SelectionRangesLambda(
  private val handler: LanguageServerExtendWordSelectionHandler,
  private val editor: Editor,
  private val element: PsiElement,
  private val offset: Int,
) {
  /**
   * Each call asks the handler again, since this class stores no result.
   */
  suspend operator fun invoke(): List<TextRange> = handler.getLanguageServerRanges(editor, element, offset)
}
