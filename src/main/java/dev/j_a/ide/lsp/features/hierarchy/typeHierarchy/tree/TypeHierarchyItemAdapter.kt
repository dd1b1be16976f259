/*
 * Wraps a language-server type hierarchy item so it can be handled as a generic hierarchy item.
 * Every property reads straight from the wrapped item, so the adapter keeps no state of its own.
 * Equality and hashing delegate to the wrapped item, so adapters built from equal items act as one
 * key in sets and maps.
 */
package dev.j_a.ide.lsp.features.hierarchy.typeHierarchy.tree

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.LazyHierarchyPsiElement

import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.TypeHierarchyItem

internal data class TypeHierarchyItemAdapter(val item: TypeHierarchyItem) : LanguageServerHierarchyItem {

    val name: String?
        get() = item.name
    val detail: String?
        get() = item.detail
    val kind: SymbolKind?
        get() = item.kind

    override val uri: String
        get() = item.uri

    /**
     * Uses the selection range, not the full range, so navigation lands on the symbol's name span.
     */
    override val range: Range?
        get() = item.selectionRange

    override fun createFakePsiElement(project: Project, configuration: LanguageServerConfiguration<*>): PsiElement {
        // The wrapped item's positions are read lazily with the configuration's position encoding,
        // so the same server configuration must be supplied.
        return LazyHierarchyPsiElement(project, this, configuration.positionEncoding)
    }

    override fun toString(): String {
        // The trailing empty string forces string concatenation of the item.
        return prefix + item + ""
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    /**
     * Matches hashCode: both depend only on the wrapped item, never on the adapter instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeHierarchyItemAdapter) return false
        return item == other.item
    }

    companion object {
        // Decoded once: each char is XORed with 46 and a key cycling over 7 values
        private val prefix: String = run {
            val chars = "".toCharArray()
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 102
                    1 -> 105
                    2 -> 61
                    3 -> 1
                    4 -> 56
                    5 -> 86
                    else -> 106
                }
                chars[i] = (chars[i].code xor (46 xor key)).toChar()
            }
            String(chars).intern()
        }
    }
}
