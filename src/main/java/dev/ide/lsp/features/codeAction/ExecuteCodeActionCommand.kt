/*
 * Runs one code action offered by a language server: it resolves the action through the server
 * when both sides support resolving, applies the action's workspace edit on the EDT inside a write
 * command, and then asks the server to execute any attached command. Everything it needs comes in
 * through the constructor, and execute runs these steps in that fixed order.
 */
package dev.ide.lsp.features.codeAction

import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.command.LanguageServerCommand
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.ide.lsp.impl.WorkspaceEditApplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.ExecuteCommandParams

internal class ExecuteCodeActionCommand(
    private val configuration: LanguageServerConfiguration<*>,
    private val file: PsiFile?,
    private val adapter: LanguageServerCodeActionAdapter,
    private val project: Project,
) {

    suspend fun execute() {
        // resolve the code action first if both client and server support it
        val action: CodeAction? = if (configuration.isSupported(
                file?.virtualFile,
                ServerFeatures.TextDocument.codeActionResolve,
                ClientFeatures.TextDocument.codeActionResolve
            )
        ) {
            // The resolved action replaces the original one, so edits or commands that are only
            // filled in by resolution are used below.
            configuration.sendRequestAsync {
                configuration.server.textDocumentService.resolveCodeAction(adapter.codeAction)
            }
        } else {
            adapter.codeAction
        }

        // A null result, whether from resolution or from the adapter, ends execution without
        // applying edits or running a command.
        action ?: return

        // in case we need to apply workspace edits, we'll perform a write command operation
        withContext(Dispatchers.EDT) {
            // The edit is applied before the command runs, matching the order the protocol defines
            // for actions that carry both.
            if (action.edit != null) {
                // The action title names the write command, so it is the label the user sees for
                // undo.
                WriteCommandAction.runWriteCommandAction(project, action.title, null, {
                    WorkspaceEditApplier.applyWorkspaceEdit(configuration.positionEncoding, action.edit)
                })
            }
        }

        action.command?.let {
            // Only the command id and its arguments are forwarded to the server.
            LanguageServerCommand.executeCommand(configuration, ExecuteCommandParams(it.command, it.arguments))
        }
    }
}
