/*
 * Asks each server configuration for folding ranges and turns them into fold descriptors through
 * the folding builder. The configurations are queried one after another, not in parallel. Their
 * descriptors are concatenated in configuration order.
 */
package dev.ide.lsp.features.folding

import com.intellij.codeInsight.folding.CodeFoldingSettings
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.FoldingRangeRequestParams

/** Makes fold descriptors of the servers' folding ranges. */
internal class FoldingRangeTask(
    val configurations: Collection<LanguageServerConfiguration<*>>,
    val params: FoldingRangeRequestParams,
    val builder: LanguageServerFoldingBuilder,
    val settings: CodeFoldingSettings,
    val node: ASTNode,
    val document: Document,
    val rootRange: TextRange,
) : suspend (CoroutineScope) -> Array<FoldingDescriptor> {
    /**
     * Ranges for which createDescriptor returns null are dropped, and a server that returns no
     * ranges adds nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) = configurations.flatMap { configuration ->
        configuration.sendRequestAsync { it.requestFoldingRanges(params) }
            .mapNotNull { builder.createDescriptor(it, configuration, settings, node, document, rootRange) }
    }.toTypedArray()
}
