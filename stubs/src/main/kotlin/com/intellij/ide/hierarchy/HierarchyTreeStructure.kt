// Stand-in for IntelliJ's com.intellij.ide.hierarchy.HierarchyTreeStructure: the tree of a hierarchy view: its root,
// its base node, and each node's children, built when first asked for.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project

abstract class HierarchyTreeStructure(val myProject: Project, protected var myBaseDescriptor: HierarchyNodeDescriptor) {
    var rootElement = myBaseDescriptor
        private set

    /** Makes [base] the base node, below its ancestors. */
    protected fun setBaseElement(base: HierarchyNodeDescriptor) {
        myBaseDescriptor = base
        rootElement = generateSequence(base) { it.parentDescriptor }.last()
    }

    fun getChildElements(element: Any) = (element as HierarchyNodeDescriptor).run { cachedChildren ?: buildChildren(this).also { cachedChildren = it } }

    protected abstract fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<Any>
}
