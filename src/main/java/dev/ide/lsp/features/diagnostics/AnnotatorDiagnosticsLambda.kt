/*
 * Collects the diagnostics that LanguageServerDiagnosticService holds for one file, grouped by
 * configuration id, and has the annotator load code actions for each group. The result pairs the
 * document identifier from the input data with a map from each known configuration id to what
 * loadDiagnosticsCodeActions returned for it.
 */
package dev.ide.lsp.features.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class AnnotatorDiagnosticsLambda(
    private val project: Project,
    private val file: VirtualFile,
    private val data: AnnotatorInputData,
    private val annotator: ExternalLanguageServerDiagnosticsAnnotator,
) {

    suspend operator fun invoke(): AnnotatorDiagnostics {
        val diagnostics = LanguageServerDiagnosticService.getInstance(project).diagnostics(file)

        return AnnotatorDiagnostics(
            data.documentIdentifier,
            diagnostics
                .mapNotNull { (configurationId, diagnostics) ->
                    // Entries of servers without a known configuration are skipped
                    val configuration = configurationId.find(project) ?: return@mapNotNull null
                    val codeActions = annotator.loadDiagnosticsCodeActions(
                        project,
                        configuration,
                        file,
                        data.documentIdentifier,
                        diagnostics
                    )

                    // If the same id shows up twice, toMap keeps the pair that comes last.
                    configurationId to codeActions
                }.toMap()
        )
    }
}
