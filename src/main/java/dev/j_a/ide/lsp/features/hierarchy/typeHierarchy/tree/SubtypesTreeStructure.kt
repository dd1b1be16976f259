/*
 * Builds the subtypes side of a type hierarchy tree. Starting from the base descriptor, each
 * node's children are fetched by asking the configured language server for that item's subtypes.
 * Each entry in the reply is wrapped in TypeHierarchyItemAdapter, so it can be expanded the same
 * way in turn.
 */
package dev.j_a.ide.lsp.features.hierarchy.typeHierarchy.tree

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.AbstractLanguageServerTreeStructure
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import org.eclipse.lsp4j.TypeHierarchySubtypesParams

class SubtypesTreeStructure(
    project: Project,
    serverConfiguration: LanguageServerConfiguration<*>,
    adapter: LanguageServerTypeHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor
) :
    AbstractLanguageServerTreeStructure(project, serverConfiguration, adapter, baseNodeDescriptor) {
    init {
        // Sets the base descriptor as the root element from which child lookups start.
        setBaseElement(myBaseDescriptor)
    }

    override suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> {
        // The cast assumes every node in this tree is a TypeHierarchyItemAdapter; any other item
        // type throws ClassCastException.
        val subtypesParams = TypeHierarchySubtypesParams((item as TypeHierarchyItemAdapter).item)
        // Calls the server directly rather than through sendRequestAsync; a null reply becomes an
        // empty list, so callers never receive null.
        return configuration.server.textDocumentService.typeHierarchySubtypes(subtypesParams)?.map { TypeHierarchyItemAdapter(it) }
            ?: emptyList()
    }
}
