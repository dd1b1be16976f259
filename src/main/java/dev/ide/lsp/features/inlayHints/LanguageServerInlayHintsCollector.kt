/*
 * Supplies language-server inlay hints to the declarative inlay framework. collectHintsForFile
 * finds the configurations that support inlay hints for the file and hands them to
 * CollectInlayHintsLambda. createInlay turns one server hint into an inline text presentation at
 * the hint's document offset.
 */
package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.*
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.*

/** Collects the servers' inlay hints of [kind] (those without a kind when null) in a file. */
class LanguageServerInlayHintsCollector(val kind: InlayHintKind?) {
    val requestName = "inlayHint"

    fun collectHintsForFile(file: PsiFile, sink: InlayTreeSink) = runBlockingCancellable {
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.inlayHint, ClientFeatures.TextDocument.inlayHint)
        }
        CollectInlayHintsLambda(file.fileDocument, configurations, file.virtualFile, this@LanguageServerInlayHintsCollector, file.project, sink).invoke(this)
    }

    /** Adds [inlayHint] to [sink], resolved first when it lacks its tooltip and the server resolves hints. */
    suspend fun createInlay(project: Project, sink: InlayTreeSink, document: Document, configuration: LanguageServerConfiguration<*>, inlayHint: InlayHint) {
        // Resolution is skipped when the hint already has a tooltip or when resolve is
        // unsupported. The support check here passes no file.
        val hint = if (inlayHint.tooltip != null ||
            !configuration.isSupported(null, ServerFeatures.TextDocument.inlayHintResolve, ClientFeatures.TextDocument.inlayHintResolve)
        ) inlayHint else configuration.sendRequestAsync(ResolveInlayHintLambda(inlayHint)::invoke)
        // Label parts are joined with no separator, so the parts "x" and ": Int" read "x: Int".
        val label = hint.label.map({ it }, { parts -> parts.joinToString("") { it.value } })
        val offset = configuration.positionEncoding.positionToOffset(document, hint.position)
        // Type hints are marked as related to the text before them. A MarkupContent tooltip
        // contributes its raw value.
        sink.addPresentation(InlineInlayPosition(offset, hint.kind == InlayHintKind.Type), hint.tooltip?.map({ it }, { it.value }), true) { text(label) }
    }
}
