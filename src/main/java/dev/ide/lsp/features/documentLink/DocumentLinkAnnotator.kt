/*
 * Shows the document links that language servers report as information-level annotations. On the
 * EDT it records which configurations support links for the file, along with the editor document's
 * version. The background step collects the links per configuration. Apply places each link on its
 * range using that configuration's position encoding, with the tooltip as the message, or the
 * target when there is no tooltip.
 */
package dev.ide.lsp.features.documentLink

import com.intellij.lang.annotation.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** What the link annotator collects on the EDT. */
class DocumentLinkAnnotatorInput(val project: Project, val configurations: List<LanguageServerConfigurationId>, val documentIdentifier: VersionedTextDocumentIdentifier)

/** The links of a document by configuration. */
class DocumentLinkAnnotatorData(val documentIdentifier: VersionedTextDocumentIdentifier, val links: Map<LanguageServerConfigurationId, List<DocumentLink>>)

/** Shows the document links of the language servers on their ranges. */
class DocumentLinkAnnotator : ExternalAnnotator<DocumentLinkAnnotatorInput, DocumentLinkAnnotatorData>() {
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean) = DocumentLinkAnnotatorInput(
        file.project,
        LanguageServerManager.getInstance(file.project).findServerConfigurations {
            // A configuration is asked only when both the server and the client support document
            // links. Only the ids are kept, and apply looks each configuration up again by id.
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.documentLink, ClientFeatures.TextDocument.documentLink)
        }.map { it.id },
        VersionedTextDocumentIdentifier(DocumentUri.of(file.virtualFile).uri, DocumentUri.lspVersionOf(editor.document)),
    )

    override fun doAnnotate(collectedInfo: DocumentLinkAnnotatorInput) =
        runBlockingCancellable { DocumentLinkCollector(collectedInfo, collectedInfo.documentIdentifier).collect() }

    override fun apply(file: PsiFile, annotationResult: DocumentLinkAnnotatorData, holder: AnnotationHolder) {
        for ((id, links) in annotationResult.links) for (link in links) {
            // If a configuration is gone by the time apply runs, this stops the inner loop, so its
            // remaining links get no annotation.
            val encoding = id.find(file.project)?.positionEncoding ?: break
            // A link with neither a tooltip nor a target gets an empty message.
            holder.newAnnotation(HighlightSeverity.INFORMATION, link.tooltip ?: link.target.orEmpty()).range(encoding.rangeToTextRange(file.fileDocument, link.range)).create()
        }
    }
}
