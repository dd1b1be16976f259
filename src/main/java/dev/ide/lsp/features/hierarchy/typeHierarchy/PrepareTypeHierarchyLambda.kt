/*
 * Wraps a type hierarchy prepare request for one document position as an operator extension on a
 * suspending language server, so a caller can run it against whatever server instance it holds.
 */
package dev.ide.lsp.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TypeHierarchyItem
import org.eclipse.lsp4j.TypeHierarchyPrepareParams
import org.eclipse.lsp4j.services.LanguageServer

// Asks the server for the type hierarchy items at the given document position.
internal class PrepareTypeHierarchyLambda(
    private val document: TextDocumentIdentifier,
    private val position: Position
) {
    /**
     * Called as server() inside with(instance), which brings this extension into scope; the
     * server's reply, including null, is returned unchanged.
     */
    suspend operator fun SuspendingLanguageServer<out LanguageServer?>.invoke(): List<TypeHierarchyItem>? {
        val params = TypeHierarchyPrepareParams(document, position)
        return textDocumentService.prepareTypeHierarchy(params)
    }
}
