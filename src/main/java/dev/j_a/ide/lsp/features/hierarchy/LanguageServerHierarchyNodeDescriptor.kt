package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem

/** A node of a server's hierarchy tree: the server's [item] and the PSI element that stands for it. */
class LanguageServerHierarchyNodeDescriptor(
    project: Project,
    parentDescriptor: HierarchyNodeDescriptor?,
    isBase: Boolean,
    element: PsiElement,
    val item: LanguageServerHierarchyItem,
) : HierarchyNodeDescriptor(project, parentDescriptor, element, isBase) {
    constructor(configuration: LanguageServerConfiguration<*>, parent: HierarchyNodeDescriptor?, isBase: Boolean, item: LanguageServerHierarchyItem) :
        this(configuration.project, parent, isBase, item.createFakePsiElement(configuration.project, configuration), item)
}
