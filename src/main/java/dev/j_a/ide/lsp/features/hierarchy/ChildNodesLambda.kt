package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import kotlinx.coroutines.CoroutineScope

internal class ChildNodesLambda(
  private val structure: AbstractLanguageServerTreeStructure,
  private val item: LanguageServerHierarchyItem,
  private val descriptor: HierarchyNodeDescriptor,
) {
  @Suppress("UNUSED_PARAMETER")
  suspend operator fun invoke(scope: CoroutineScope): Array<Any> {
    // 1. Fetch the server's child items.
    // 2. Map each to a LanguageServerHierarchyNodeDescriptor whose PsiElement is a fake
    //    (createFakePsiElement). The index preserves the server's ordering.
    return structure.getChildElements(item).mapIndexed { index, child ->
      val element: PsiElement = child.createFakePsiElement(structure.myProject, structure.configuration)
      LanguageServerHierarchyNodeDescriptor(
        structure.myProject,
        descriptor,
        false,
        structure.root,
        element,
        child,
      ).also { it.setIndex(index) }
    }.toTypedArray<Any>()
  }

}
