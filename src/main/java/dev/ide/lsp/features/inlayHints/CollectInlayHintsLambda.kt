/*
 * Asks each configured language server for the inlay hints covering the whole document and hands
 * those whose kind matches the collector's kind to the collector, which draws them into the sink.
 * Server replies are looked up through LanguageServerRequests under a key built from the request
 * name, URI, range and kind. A SendHintRequestLambda is the loader for each lookup.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.ide.lsp.impl.LanguageServerRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintParams

internal class CollectInlayHintsLambda(
    private val document: Document,
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val file: VirtualFile,
    private val collector: LanguageServerInlayHintsCollector,
    private val project: Project,
    private val sink: InlayTreeSink
) {

    /**
     * Throws CancellationException when the scope is cancelled, so no request starts for an
     * abandoned pass.
     */
    suspend fun invoke(scope: CoroutineScope): Unit {
        scope.ensureActive()
        // Spans the full text: a 120-character document gives 0..120, and an empty one gives 0..0.
        val range = TextRange(0, document.textLength)

        for (configuration: LanguageServerConfiguration<*> in configurations) {
            val uri = DocumentUri.of(file)

            val hintRequest = InlayHintParams(
                uri.asIdentifier(),
                configuration.positionEncoding.textRangeToRange(document, range)
            )

            // The key includes the kind, so two collectors of different kinds get separate keys
            // for the same file and range.
            val requestKey =
                LanguageServerRequests.requestKey(collector.requestName, uri, arrayOf(range, collector.kind))

            // Null means this server returned no hints, and the loop moves on to the next
            // configuration.
            val inlayHints: List<InlayHint>? =
                LanguageServerRequests.loadCachedValue(
                    project,
                    configuration,
                    requestKey,
                    SendHintRequestLambda(configuration, hintRequest)::invoke
                )

            if (inlayHints != null) {
                for (inlayHint: InlayHint in inlayHints) {
                    // Checked for each hint so that cancellation can stop long hint lists partway
                    // through.
                    scope.ensureActive()

                    if (inlayHint.kind == collector.kind) {
                        collector.createInlay(project, sink, document, configuration, inlayHint)
                    }
                }
            }
        }
    }
}
