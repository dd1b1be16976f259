package dev.lsp.features.hierarchy.callHierarchy.tree

import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import org.eclipse.lsp4j.CallHierarchyItem

/** A function of the server's call hierarchy. */
internal data class CallHierarchyItemAdapter(val item: CallHierarchyItem) : LanguageServerHierarchyItem {
    override val uri: String get() = item.uri
    override val range get() = item.selectionRange
}
