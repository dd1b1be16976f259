/*
 * Wraps a document and position into a prepare-rename request that can be run later against
 * whichever language server the caller passes in, returning the server's answer unchanged.
 */
package dev.app.ide.lsp.features.rename

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior
import org.eclipse.lsp4j.PrepareRenameParams
import org.eclipse.lsp4j.PrepareRenameResult
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either3
import org.eclipse.lsp4j.services.LanguageServer

internal class PrepareRenameLambda(
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
) {
    /**
     * Null or one of the three answer forms comes back: a Range, a PrepareRenameResult or a
     * PrepareRenameDefaultBehavior. Interpreting them is left to the caller.
     */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>,
    ): Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>? =
        server.textDocumentService.prepareRename(PrepareRenameParams(identifier, position))
}
