package dev.lsp.features.hierarchy.callHierarchy.tree

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.*

/** The functions that a function calls (`callHierarchy/outgoingCalls`). */
internal class CalleeTreeStructure(
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    adapter: LanguageServerCallHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor
) : AbstractLanguageServerTreeStructure(project, configuration, adapter, baseNodeDescriptor) {
    override suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> =
        configuration.sendRequestAsync(OutgoingCallsLambda(item))?.map { CallHierarchyItemAdapter(it.to) } ?: emptyList()
}
