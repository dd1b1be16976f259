/*
 * Asks a language server to prepare type hierarchy items for a document position, then asks for
 * each item's supertypes and joins them into one flat list. Any IllegalStateException from the
 * server passes through unchanged.
 */
package dev.ide.lsp.features.goToSuper

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.TypeHierarchyItem
import org.eclipse.lsp4j.TypeHierarchyPrepareParams
import org.eclipse.lsp4j.TypeHierarchySupertypesParams
import org.eclipse.lsp4j.services.LanguageServer

internal class SuperTypesLambda(
  private val params: TypeHierarchyPrepareParams,
) {
  // Returns null when the server prepares no items. For each prepared item fetch its direct supertypes
  // (never recursing here).
  suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<TypeHierarchyItem>? {
    val prepared: List<TypeHierarchyItem> = try {
      server.textDocumentService.prepareTypeHierarchy(params)
    } catch (e: IllegalStateException) {
      throw rethrowState(e)
    } ?: return null
    val results = ArrayList<TypeHierarchyItem>()
    for (item in prepared) {
      val supers: List<TypeHierarchyItem> = try {
        server.textDocumentService.typeHierarchySupertypes(TypeHierarchySupertypesParams(item))
      } catch (e: IllegalStateException) {
        throw rethrowState(e)
      } ?: emptyList()
      // Appends in prepared order without removing duplicates: supertypes [X] and [Y, X] give [X,
      // Y, X].
      results += supers
    }
    return results
  }

  private fun rethrowState(e: IllegalStateException): IllegalStateException = e

}
