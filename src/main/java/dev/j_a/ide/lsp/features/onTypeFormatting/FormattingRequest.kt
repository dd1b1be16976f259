/*
 * Sends an on-type formatting request for the character just typed and applies the returned text
 * edits in one undoable write command. The edits are applied only if the editor's document still
 * has the modification stamp taken before the request, so edits made for older text are dropped.
 */
package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** Asks the server to format after [charTyped]; applies its edits if the document is still at [modificationStamp]. */
internal class FormattingRequest(
    val editor: Editor,
    val modificationStamp: Long,
    val project: Project,
    val configuration: LanguageServerConfiguration<*>,
    val uri: DocumentUri,
    val position: Position,
    val charTyped: Char,
    val options: FormattingOptions,
) : suspend (SuspendingIdeLanguageServer) -> Unit {
    override suspend fun invoke(server: SuspendingIdeLanguageServer) {
        val params = DocumentOnTypeFormattingParams(uri.asIdentifier(), options, position, charTyped.toString())
        // A null answer from the server becomes an empty list, so the write command then applies
        // nothing.
        val edits = server.textDocumentService.onTypeFormatting(params).orEmpty()
        writeCommandAction(project, "On-Type Formatting") {
            // The stamp is compared inside the write command, so no other write can change the
            // document between the check and the edits.
            if (editor.document.modificationStamp == modificationStamp) WorkspaceEditApplier.applyTextEdits(configuration.positionEncoding, uri.uri, edits)
        }
    }
}
