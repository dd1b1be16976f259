/*
 * Asks the first server that supports organizing imports for code actions over the whole file, and
 * picks the first action whose kind starts with source.organizeImports. It returns a Runnable that
 * applies that action's workspace edit. The request, and any resolve, happen during processFile.
 * The Runnable only applies the edit, and does nothing if no action or edit came back.
 */
package dev.j_a.ide.lsp.features.formatting

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import dev.ide.lsp.features.formatting.LanguageServerImportOptimizerUtil.findSupportedServerConfigurations
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.CodeActionKind.SourceOrganizeImports

/** Organizes imports with the server's `source.organizeImports` code action. */
class LanguageServerImportOptimizer {
    /**
     * Gives the precondition for processFile: true only when at least one server is found.
     */
    fun supports(file: PsiFile) = findSupportedServerConfigurations(file).isNotEmpty()

    /** Gets the action's edit (resolved if missing) in the background, to apply in a write command. */
    fun processFile(file: PsiFile): Runnable {
        // first() throws when no server is found, so callers must check supports before calling
        // this.
        val configuration = findSupportedServerConfigurations(file).first()
        // The range spans the whole file, so the server considers every import.
        val range = configuration.positionEncoding.textRangeToRange(file.fileDocument, file.textRange)
        val params = CodeActionParams(DocumentUri.of(file.virtualFile).asIdentifier(), range, CodeActionContext(emptyList(), listOf(SourceOrganizeImports)))
        // Resolving happens only when both sides support codeAction resolve and the chosen action
        // came without an edit.
        val resolvable = configuration.isSupported(file.virtualFile, ServerFeatures.TextDocument.codeActionResolve, ClientFeatures.TextDocument.codeActionResolve)
        val edit = runBlockingCancellable {
            // Command results on the left side are skipped. startsWith also accepts sub-kinds of
            // source.organizeImports.
            val action = configuration.sendRequestAsync { it.textDocumentService.codeAction(params) }
                .firstOrNull { it.right?.kind?.startsWith(SourceOrganizeImports) == true } ?: return@runBlockingCancellable null
            (if (action.right.edit == null && resolvable) configuration.sendRequestAsync(ResolveCodeActionLambda(action)) else action.right).edit
        }
        // Applies the edit with the same position encoding that produced its ranges.
        return Runnable { edit?.let { WorkspaceEditApplier.applyWorkspaceEdit(configuration.positionEncoding, it) } }
    }
}
