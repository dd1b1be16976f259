/*
 * Reformats a whole file, or a range of it, by sending the matching LSP formatting request to the
 * first server configuration that supports it. The returned text edits are then applied to the
 * document. The request runs under a modal progress dialog, and the edits are applied inside one
 * write command.
 */
package dev.ide.lsp.features.formatting

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument as Client
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument as Server
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.FormattingOptions

/** Reformats files with their language server. */
class LanguageServerFormattingService {
    /** Reformats [range] of [file], all of it when null, with the server's edits; on the EDT. */
    fun format(file: PsiFile, range: TextRange?) {
        // A null range selects whole-document formatting; otherwise range formatting is used. Both
        // the server and the client must support the chosen feature.
        val features = if (range == null) Server.formatting to Client.formatting else Server.rangeFormatting to Client.rangeFormatting
        // Only the first matching configuration is used. With none, the method returns and the
        // file is left unchanged.
        val configuration = LanguageServerManager.getInstance(file.project)
            .findServerConfigurations { it.isSupported(file.virtualFile, features.first, features.second) }.firstOrNull() ?: return
        val encoding = configuration.positionEncoding
        val uri = DocumentUri.of(file.virtualFile)
        val settings = CodeStyle.getSettings(file)
        // The tab size and insertSpaces come from the code style for this file type. A file type
        // set to use tab characters sends insertSpaces as false.
        val options = FormattingOptions(settings.getTabSize(file.fileType), !settings.useTabCharacter(file.fileType))
        val request = FormattingRequest(range?.let { encoding.textRangeToRange(file.fileDocument, it) }, DocumentHandle(uri), options)
        runWithModalProgressBlocking(file.project, "Reformatting") {
            val edits = configuration.sendRequestAsync(request::invoke).orEmpty()
            writeCommandAction(file.project, "Reformat Code") { WorkspaceEditApplier.applyTextEdits(encoding, uri.uri, edits) }
        }
    }
}

/** The document that a [FormattingRequest] formats. */
internal class DocumentHandle(val uri: DocumentUri) {
    fun textDocumentIdentifier() = uri.asIdentifier()
}
