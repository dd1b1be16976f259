package dev.ide.lsp.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.TypeHierarchyItem
import org.eclipse.lsp4j.TypeHierarchySupertypesParams
import org.eclipse.lsp4j.services.LanguageServer

// Asks the server for the direct supertypes of the given item.
internal class SupertypesLambda(val item: TypeHierarchyItem) {
    /**
     * The item should be one the server itself returned, from a prepare, supertypes or subtypes
     * reply; the server's list or null passes through unchanged.
     */
    suspend operator fun SuspendingLanguageServer<out LanguageServer?>.invoke(): List<TypeHierarchyItem>? {
        val params = TypeHierarchySupertypesParams(item)
        return textDocumentService.typeHierarchySupertypes(params)
    }
}
