package dev.j_a.ide.lsp.example

import com.intellij.ide.hierarchy.*
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport

/** Prints the tree from [node] down to two levels below the base node. */
private fun Host.printTree(tree: HierarchyTreeStructure?, node: Any? = tree?.rootElement, indent: String = "", depth: Int = 0) {
    val element = (node as? HierarchyNodeDescriptor ?: return println("no hierarchy here")).psiElement
    println("$indent${element.text} ${location(element.containingFile.virtualFile, element.textOffset)}")
    val below = if (depth > 0 || node.isBase) depth + 1 else 0
    if (below <= 2) tree!!.getChildElements(node).forEach { printTree(tree, it, "$indent  ", below) }
}

internal val hierarchyCommands: Map<String, Command> = mapOf(
    "type-hierarchy" to { kind -> printTree(LanguageServerTypeHierarchySupport().createTreeStructure(editor, kind == "super")) },
    "call-hierarchy" to { kind -> printTree(LanguageServerCallHierarchySupport().createTreeStructure(editor, kind == "callers")) },
)
