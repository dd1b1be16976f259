/*
 * Wraps call hierarchy items so the shared hierarchy tree code can show them. It also builds the
 * callee tree, in which a node's children are the targets of that function's outgoing calls as the
 * server returns them.
 */
package dev.lsp.features.hierarchy.callHierarchy.tree

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.*
import org.eclipse.lsp4j.CallHierarchyItem

/** A function of the server's call hierarchy. */
internal data class CallHierarchyItemAdapter(val item: CallHierarchyItem) : LanguageServerHierarchyItem {
    override val uri: String get() = item.uri
    /**
     * Uses the item's selection range rather than its full range.
     */
    override val range get() = item.selectionRange
}

/** The functions that a function calls (`callHierarchy/outgoingCalls`). */
internal class CalleeTreeStructure(project: Project, configuration: LanguageServerConfiguration<*>, adapter: LanguageServerCallHierarchySupport, base: LanguageServerHierarchyNodeDescriptor) :
    AbstractLanguageServerTreeStructure(project, configuration, adapter, base) {
    override suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> =
        configuration.sendRequestAsync(OutgoingCallsLambda(item))?.map { CallHierarchyItemAdapter(it.to) } ?: emptyList()
}
