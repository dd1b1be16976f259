package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import com.intellij.openapi.editor.Editor
import dev.ide.lsp.features.hierarchy.typeHierarchy.PrepareTypeHierarchyLambda
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.createTree
import dev.j_a.ide.lsp.features.hierarchy.typeHierarchy.tree.*

/** Type hierarchy: the supertypes or the subtypes of the type at the caret; null when no server prepares one. */
open class LanguageServerTypeHierarchySupport {
    // Servers are tried in order, and the first that prepares a non-empty list at the caret gives
    // the root item. The flag then picks the supertypes tree or the subtypes tree below it.
    fun createTreeStructure(editor: Editor, supertypes: Boolean) = createTree(
        editor, ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy,
        { server, document, position -> with(PrepareTypeHierarchyLambda(document, position)) { server() }?.map(::TypeHierarchyItemAdapter) },
    ) { c, base -> if (supertypes) SupertypesTreeStructure(c.project, c, this, base) else SubtypesTreeStructure(c.project, c, this, base) }
}
