// Stand-in for IntelliJ's com.intellij.ide.hierarchy.HierarchyNodeDescriptor: a node of a hierarchy tree: its element,
// its parent, whether it is the base node, its index among its siblings and its children once built.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

open class HierarchyNodeDescriptor(project: Project, val parentDescriptor: HierarchyNodeDescriptor?, val psiElement: PsiElement, val isBase: Boolean) {
    private var index = 0
    var cachedChildren: Array<Any>? = null

    fun setIndex(index: Int) {
        this.index = index
    }
}
