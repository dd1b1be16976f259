/*
 * Bundles a versioned document identifier with its content changes as a suspending action on a
 * language server; when invoked, it sends them to the server's text document service as one
 * didChange notification.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class DidChangeTextDocumentNotifier(
    private val identifier: VersionedTextDocumentIdentifier,
    private val changes: List<TextDocumentContentChangeEvent>,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
        // The identifier and change list go into the params as given to the constructor, with no
        // merging or reordering of the changes.
        server.textDocumentService.didChange(DidChangeTextDocumentParams(identifier, changes))
    }
}
