package dev.ide.lsp.features.formatting

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DocumentFormattingParams
import org.eclipse.lsp4j.DocumentRangeFormattingParams
import org.eclipse.lsp4j.FormattingOptions
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests a whole-document or ranged format from the language server and
 * returns the server's edits as they are.
 */
internal class FormattingRequest(
    /** `null` ⇒ whole document; non-null ⇒ that range. */
    private val range: Range?,
    private val document: DocumentHandle,
    private val options: FormattingOptions,
) {
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<TextEdit>? =
        when (val r = range) {
            null -> server.textDocumentService.formatting(
                DocumentFormattingParams(document.textDocumentIdentifier(), options),
            )
            else -> server.textDocumentService.rangeFormatting(
                DocumentRangeFormattingParams(document.textDocumentIdentifier(), options, r),
            )
        }
}
