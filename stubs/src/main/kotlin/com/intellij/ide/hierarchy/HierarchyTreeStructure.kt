// Stand-in for IntelliJ's com.intellij.ide.hierarchy.HierarchyTreeStructure: a tree whose children are built once.
package com.intellij.ide.hierarchy

import com.intellij.openapi.project.Project

abstract class HierarchyTreeStructure(val myProject: Project, protected var myBaseDescriptor: HierarchyNodeDescriptor) {
    val rootElement get() = myBaseDescriptor

    protected fun setBaseElement(base: HierarchyNodeDescriptor) {
        myBaseDescriptor = base
    }

    fun getChildElements(node: Any) = (node as HierarchyNodeDescriptor).run { cachedChildren ?: buildChildren(this).also { cachedChildren = it } }

    protected abstract fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<Any>
}
