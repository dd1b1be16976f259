package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.*
import dev.lsp.features.hierarchy.callHierarchy.tree.*
import org.eclipse.lsp4j.CallHierarchyPrepareParams

/** Call hierarchy: the callers or the callees of a function. */
open class LanguageServerCallHierarchySupport {
    /** The tree of the function at the caret of [editor], or null when no server prepares one. */
    fun createTreeStructure(editor: Editor, callers: Boolean) = createTree(
        editor, ServerFeatures.TextDocument.callHierarchy, ClientFeatures.TextDocument.callHierarchy,
        { server, document, position -> server.textDocumentService.prepareCallHierarchy(CallHierarchyPrepareParams(document, position)) },
    ) { c, item ->
        val base = LanguageServerHierarchyNodeDescriptor(c, null, true, CallHierarchyItemAdapter(item))
        if (callers) CallerTreeStructure(c.project, c, this, base) else CalleeTreeStructure(c.project, c, this, base)
    }
}
