/*
 * Fetches documentation for a completion symbol by sending its completion item to the symbol's
 * configured server as a resolve request, then returning the resolved item's documentation as
 * plain text or markup, or null when it has none.
 */
package dev.ide.lsp.features.completion

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

internal class DocumentationResolver(private val symbol: LanguageServerDocumentationSymbol) {
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): Either<String, MarkupContent>? {
        return symbol.completionItem.let {
            symbol.configuration.server.textDocumentService.resolveCompletionItem(it).documentation
        }
    }
}
