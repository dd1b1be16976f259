/*
 * Resolves a position inside a PSI element to a ReferenceResult by trying each language server
 * configuration in iteration order. The first configuration that yields a non-empty set of
 * definition ranges wins. Cancellation is checked before starting and before each configuration.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class ResolveReferencesLambda(
    private val file: VirtualFile,
    private val element: PsiElement,
    private val offset: Int,
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val provider: LanguageServerImplicitReferenceProvider,
    private val project: Project,
) : suspend (CoroutineScope) -> ReferenceResult? {
  override suspend fun invoke(scope: CoroutineScope): ReferenceResult? {
    scope.ensureActive()

    val documentUri = DocumentUri.of(file)
    // This is the absolute document offset: an element starting at 100 with offset 5 gives 105,
    // which the provider receives.
    val absoluteElementOffset = element.textRange.startOffset + offset

    for (configuration in configurations) {
      scope.ensureActive()

      // If the syntax support finds no range, or the provider returns null or no ranges, the next
      // configuration is tried.
      val elementRange = configuration.descriptor.clientCustomization.languageSyntaxSupport.findElementRange(element, offset) ?: continue
      val definitionRanges = provider.resolveToDefinitions(project, configuration, documentUri, absoluteElementOffset, elementRange) ?: continue
      if (definitionRanges.isEmpty()) continue

      // the element range is passed on relative to the start of the element
      return ReferenceResult(project, configuration.id, element, elementRange.shiftLeft(element.textRange.startOffset), definitionRanges, null)
    }

    return null
  }
}
