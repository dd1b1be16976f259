/*
 * Builds the caller side of a call hierarchy: when a node is expanded, it asks the language server
 * for that item's incoming calls and turns each caller into a child node.
 */
package dev.lsp.features.hierarchy.callHierarchy.tree

import com.intellij.openapi.project.Project

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.AbstractLanguageServerTreeStructure
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams

internal class CallerTreeStructure(
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    adapter: LanguageServerCallHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor
) : AbstractLanguageServerTreeStructure(project, configuration, adapter, baseNodeDescriptor) {
    override suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> {
        // Smart-casts so the wrapped protocol item is reachable; any other hierarchy item type
        // throws ClassCastException here.
        item as CallHierarchyItemAdapter
        // The request result can be null, which is handled below.
        val calls = configuration.sendRequestAsync {
            it.textDocumentService.incomingCalls(
                CallHierarchyIncomingCallsParams(item.item)
            )
        }
        // Each incoming call becomes one child built from its calling item, and a null result
        // yields no children.
        return calls?.map { CallHierarchyItemAdapter(it.from) } ?: emptyList()
    }
}
