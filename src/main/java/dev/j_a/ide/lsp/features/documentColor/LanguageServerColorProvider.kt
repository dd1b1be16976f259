/*
 * Collects the document colors from every server that supports them for a file. It converts each
 * LSP range into a TextRange and each RGBA value into an AWT Color.
 */
package dev.j_a.ide.lsp.features.documentColor

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.DocumentColorParams
import java.awt.Color

/** Provides the colors that the servers report in a file (`textDocument/documentColor`), to be shown on their ranges. */
class LanguageServerColorProvider {
    /**
     * Blocks the calling thread until every request finishes, but can still be cancelled through
     * the IDE's progress. toMap keeps the later server's color when two servers report the same
     * range.
     */
    fun getColors(file: PsiFile): Map<TextRange, Color> = runBlockingCancellable {
        LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.documentColor, ClientFeatures.TextDocument.documentColor)
        }.flatMap { configuration ->
            configuration.sendRequestAsync(DocumentColorRequest(DocumentColorParams(DocumentUri.of(file.virtualFile).asIdentifier()))::invoke).map {
                // LSP color components are floats from 0 to 1, which the float Color constructor
                // takes as they are. For example, red 1.0 with alpha 0.5 gives a half-transparent
                // red.
                configuration.positionEncoding.rangeToTextRange(file.fileDocument, it.range) to
                    it.color.run { Color(red.toFloat(), green.toFloat(), blue.toFloat(), alpha.toFloat()) }
            }
        }.toMap()
    }
}
