/*
 * Sends an LSP workspace diagnostic pull request to a language server, passing the result ids the
 * caller already holds.
 */
package dev.ide.lsp.features.diagnostics

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.PreviousResultId
import org.eclipse.lsp4j.WorkspaceDiagnosticParams
import org.eclipse.lsp4j.WorkspaceDiagnosticReport
import org.eclipse.lsp4j.services.LanguageServer

internal class WorkspaceDiagnosticLambda(
    private val previousResultIds: List<PreviousResultId>,
) {

    /**
     * Each invocation reuses the list that was given at construction.
     */
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): WorkspaceDiagnosticReport =
        server.workspaceService.workspaceDiagnostic(WorkspaceDiagnosticParams(previousResultIds))
}
