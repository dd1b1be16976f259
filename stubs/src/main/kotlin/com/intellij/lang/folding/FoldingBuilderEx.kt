// Stand-in for IntelliJ's com.intellij.lang.folding.FoldingBuilderEx and FoldingDescriptor: finds the
// foldable regions of a file.
package com.intellij.lang.folding

import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

abstract class FoldingBuilderEx {
    abstract fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor>
    abstract fun getPlaceholderText(node: ASTNode): String?
    abstract fun isCollapsedByDefault(node: ASTNode): Boolean
}

/**
 * Drops node, group and dependencies, which IntelliJ's descriptor keeps and returns.
 */
class FoldingDescriptor(node: ASTNode, val range: TextRange, group: Any?, val placeholderText: String?, val isCollapsedByDefault: Boolean?, dependencies: Set<Any>)
