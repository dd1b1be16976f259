// Stand-in for IntelliJ's com.intellij.ide.hierarchy.HierarchyNodeDescriptor: a node of a hierarchy tree.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

open class HierarchyNodeDescriptor(project: Project, parent: HierarchyNodeDescriptor?, val psiElement: PsiElement, isBase: Boolean) {
    private var index = 0
    var cachedChildren: Array<Any>? = null

    fun setIndex(index: Int) {
        this.index = index
    }
}
