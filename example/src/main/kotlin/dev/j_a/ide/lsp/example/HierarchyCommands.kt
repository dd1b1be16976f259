/*
 * Commands that build a type or call hierarchy at the caret and print it. An argument of super
 * asks for supertypes and an argument of callers asks for callers; any other argument takes the
 * other direction. The print helper walks the tree structure recursively from its root.
 */
package dev.j_a.ide.lsp.example

import com.intellij.ide.hierarchy.*
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport

/** Prints the tree from [node], two levels deep. */
private fun Host.print(tree: HierarchyTreeStructure?, node: Any? = tree?.rootElement, indent: String = "") {
    // A null tree or a node that is not a hierarchy descriptor prints no hierarchy and returns.
    val element = (node as? HierarchyNodeDescriptor ?: return println("no hierarchy")).psiElement
    println("$indent${element.text} ${location(element.containingFile.virtualFile, element.textOffset)}")
    // Children are fetched only at indents of 0 and 2 characters, so the output shows the root and
    // two levels below it.
    if (indent.length < 4) tree!!.getChildElements(node).forEach { print(tree, it, "$indent  ") }
}

internal val hierarchyCommands: Map<String, Command> = mapOf(
    "type-hierarchy" to { print(LanguageServerTypeHierarchySupport().createTreeStructure(editor, it == "super")) },
    "call-hierarchy" to { print(LanguageServerCallHierarchySupport().createTreeStructure(editor, it == "callers")) },
)
