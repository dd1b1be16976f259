package dev.ide.lsp.features.folding

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.FoldingRange
import org.eclipse.lsp4j.FoldingRangeRequestParams
import org.eclipse.lsp4j.services.LanguageServer

// Asks the server's text document service for the folding ranges described by params.
internal suspend fun SuspendingLanguageServer<out LanguageServer>.requestFoldingRanges(params: FoldingRangeRequestParams): List<FoldingRange> =
    textDocumentService.foldingRange(params)
