/*
 * Pulls the diagnostics of one versioned document from a language server, optionally passing the
 * result id of an earlier report.
 */
package dev.ide.lsp.features.diagnostics

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.DocumentDiagnosticReport
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class DocumentDiagnosticLambda(
    private val identifier: VersionedTextDocumentIdentifier,
    private val resultHolder: ResultIdHolder?,
) {

    /**
     * With no holder, or a holder whose resultId is null, previousResultId is set to null.
     */
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): DocumentDiagnosticReport =
        server.textDocumentService.diagnostic(DocumentDiagnosticParams(identifier).also { it.previousResultId = resultHolder?.resultId })
}
