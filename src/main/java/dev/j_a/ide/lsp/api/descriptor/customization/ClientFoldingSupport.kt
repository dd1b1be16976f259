package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInsight.folding.CodeFoldingSettings
import org.eclipse.lsp4j.FoldingRange
import org.eclipse.lsp4j.FoldingRangeKind

/**
 * How folding behaves for a server.
 */
open class ClientFoldingSupport {
    /** Adjusts a server's range before it becomes a fold; nothing by default. */
    open fun preProcess(range: FoldingRange) {}

    /**
     * Falls back to ... when the server sends no collapsedText.
     */
    open fun getPlaceholderText(settings: CodeFoldingSettings, range: FoldingRange) = range.collapsedText ?: "..."

    /** Imports start folded as the IDE's [settings] say, others not. */
    open fun isCollapseByDefault(settings: CodeFoldingSettings, range: FoldingRange) = range.kind == FoldingRangeKind.Imports && settings.COLLAPSE_IMPORTS
}
