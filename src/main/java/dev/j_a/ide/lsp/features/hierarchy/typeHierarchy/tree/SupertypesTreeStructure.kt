/*
 * Builds the supertypes side of a type hierarchy tree. Each node's children come from a supertypes
 * request for that node's item, run by passing a SupertypesLambda to the configuration's
 * sendRequestAsync. Each returned item is wrapped in TypeHierarchyItemAdapter so it can be
 * expanded in turn.
 */
package dev.j_a.ide.lsp.features.hierarchy.typeHierarchy.tree

import com.intellij.openapi.project.Project
import dev.ide.lsp.features.hierarchy.typeHierarchy.SupertypesLambda
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.AbstractLanguageServerTreeStructure
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

class SupertypesTreeStructure(
    project: Project,
    serverConfiguration: LanguageServerConfiguration<*>,
    adapter: LanguageServerTypeHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor
) :
    AbstractLanguageServerTreeStructure(project, serverConfiguration, adapter, baseNodeDescriptor) {
    override suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> {
        // with(...) brings the lambda's server extension into scope, so it() runs the request on
        // the server that sendRequestAsync supplies. A null reply becomes an empty list, and the
        // cast requires items built as TypeHierarchyItemAdapter.
        return configuration.sendRequestAsync { with(SupertypesLambda((item as TypeHierarchyItemAdapter).item)) { it() } }?.map { TypeHierarchyItemAdapter(it) }
            ?: emptyList()
    }
}
