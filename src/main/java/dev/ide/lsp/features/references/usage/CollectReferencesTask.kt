package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

/**
 * Searches the references at the element's position and collects them as usages.
 * Returns null if the element has no backing file.
 */
internal suspend fun collectReferencesTask(
  element: PsiElement,
  target: LanguageServerUsageTargetElement,
): List<UsageInfo>? {
  val (file, offset) = readAction { locateFileAndOffset(element) } ?: return null
  val usages = mutableListOf<UsageInfo>()
  LanguageServerReferencesSearch.processReferences(
    element.project,
    file,
    offset,
    false,
    UsageCollector(usages, target),
  )
  return usages
}

private fun locateFileAndOffset(element: PsiElement): Pair<VirtualFile, Int>? {
  val file = element.containingFile.virtualFile ?: return null
  val offset = element.textRange.startOffset
  return file to offset
}
