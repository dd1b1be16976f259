/*
 * Builds the documentation popup of one completion item. When both the server and the client
 * support completionItem/resolve, the documentation comes from a resolve request; otherwise it is
 * the item's own documentation as first sent. A plain string is wrapped as plaintext
 * MarkupContent, so toHtml shows it as a code block with no language; markdown is converted as it
 * is.
 */
package dev.ide.lsp.features.completion

import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.psi.PsiFile
import dev.ide.lsp.features.documentation.toHtml
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import javax.swing.Icon
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.MarkupContent

/** The documentation of a completion item, resolved (`completionItem/resolve`) where the server can. */
class LanguageServerDocumentationSymbol(
    val file: PsiFile,
    val configuration: LanguageServerConfiguration<*>,
    val completionItem: CompletionItem,
    val icon: Icon?,
) : DocumentationTarget {
    override fun computeDocumentation() = DocumentationResult.asyncDocumentation {
        val resolve = configuration.isSupported(file.virtualFile, ServerFeatures.TextDocument.completionResolve, ClientFeatures.TextDocument.completionResolve)
        val documentation = if (resolve) configuration.sendRequestAsync(DocumentationResolver(this)::invoke) else completionItem.documentation
        // A null documentation gives a null result, so the popup shows no content.
        documentation?.let { DocumentationResult.documentation(toHtml(file.project, it.map({ MarkupContent("plaintext", it) }, { it }), file.language)) }
    }
}
