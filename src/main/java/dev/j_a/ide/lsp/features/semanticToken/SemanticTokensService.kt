/*
 * Gathers the semantic tokens of one document from every server configuration that supports them.
 * It decodes each server's flat integer array into text ranges, with type and modifier names taken
 * from that server's legend. For each server and document it keeps the last token array and asks
 * for a delta against it when the server offers deltas and the cached answer has a result id. The
 * delta is merged into the cached array, and the outcome is stored for the next call.
 */
package dev.j_a.ide.lsp.features.semanticToken

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.SemanticTokens
import java.util.concurrent.ConcurrentHashMap

/** Loads the semantic tokens of documents, as deltas to the last ones where the server offers that, and decodes them. */
class SemanticTokensService(private val project: Project) {
    /**
     * The key is the configuration id paired with the document URI.
     */
    private val previous = ConcurrentHashMap<Any, SemanticTokens>()

    suspend fun loadSemanticTokens(file: VirtualFile, document: Document): SemanticTokensResult {
        val identifier = DocumentUri.of(file).asIdentifier()
        return SemanticTokensResult(LanguageServerManager.getInstance(project).serverConfigurations().flatMap { configuration ->
            val options = configuration.getValueIfSupported(file, ServerFeatures.TextDocument.semanticTokens, ClientFeatures.TextDocument.semanticTokens)
                ?: return@flatMap emptyList()
            val key = configuration.id to identifier.uri
            val last = previous[key]
            val tokens = if (last?.resultId != null && options.full?.right?.delta == true) {
                configuration.sendRequestAsync(DeltaTokensRequest(identifier, last.resultId)::send).map({ it }) { delta ->
                    SemanticTokens(delta.resultId, last.data.toMutableList().apply {
                        // Edits run from the highest start down, so each edit's start still
                        // indexes the part of the array that earlier edits left unchanged.
                        for (edit in delta.edits.sortedByDescending { it.start }) {
                            subList(edit.start, edit.start + edit.deleteCount).clear()
                            addAll(edit.start, edit.data.orEmpty())
                        }
                    })
                }
            } else configuration.sendRequestAsync(FullTokensRequest(identifier)::send)
            previous[key] = tokens
            val encoding = configuration.positionEncoding
            fun lineLength(line: Int) = encoding.toPosition(document, document.getLineEndOffset(line)).character
            var line = 0
            var start = 0
            // five numbers a token: line delta, start delta (on the same line), length, type, modifiers
            tokens.data.chunked(5).map { (lineDelta, startDelta, length, type, modifiers) ->
                start = if (lineDelta == 0) start + startDelta else startDelta
                line += lineDelta
                var endLine = line
                var end = start + length
                // a token may go on over line breaks, one unit each
                while (endLine < document.lineCount - 1 && end > lineLength(endLine)) end -= lineLength(endLine++) + 1
                Triple(
                    TextRange(encoding.toOffset(document, line, start), encoding.toOffset(document, endLine, end)),
                    options.legend.tokenTypes[type],
                    options.legend.tokenModifiers.filterIndexed { bit, _ -> modifiers shr bit and 1 == 1 },
                )
            }
        })
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): SemanticTokensService = project.getService(SemanticTokensService::class.java)
    }
}
