package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.createTree
import dev.lsp.features.hierarchy.callHierarchy.tree.*
import org.eclipse.lsp4j.CallHierarchyPrepareParams

/** Call hierarchy: the callers or the callees of the function at the caret; null when no server prepares one. */
open class LanguageServerCallHierarchySupport {
    /**
     * callers true builds a CallerTreeStructure, false a CalleeTreeStructure; each prepared item
     * is wrapped in a CallHierarchyItemAdapter, and a null prepare answer stays null.
     */
    fun createTreeStructure(editor: Editor, callers: Boolean) = createTree(
        editor, ServerFeatures.TextDocument.callHierarchy, ClientFeatures.TextDocument.callHierarchy,
        { server, document, position -> server.textDocumentService.prepareCallHierarchy(CallHierarchyPrepareParams(document, position))?.map(::CallHierarchyItemAdapter) },
    ) { c, base -> if (callers) CallerTreeStructure(c.project, c, this, base) else CalleeTreeStructure(c.project, c, this, base) }
}
