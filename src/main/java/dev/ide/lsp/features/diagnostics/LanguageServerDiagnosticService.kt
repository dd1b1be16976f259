/*
 * Keeps the language-server diagnostics of each document and server configuration, whether the
 * server pushes them or the client pulls them, and shows them as editor annotations with quick
 * fixes. Pushes and pulls write into one shared map of ResultIdHolder entries, and diagnostics()
 * reads back the entries of one file. The annotator gathers its input in collectInformation, does
 * the work in doAnnotate, then converts each diagnostic's LSP range to a text range in apply,
 * using its server's position encoding.
 */
package dev.ide.lsp.features.diagnostics

import com.intellij.lang.annotation.*
import com.intellij.lang.annotation.HighlightSeverity.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.ide.lsp.features.codeAction.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.DiagnosticSeverity.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.ConcurrentHashMap

/** A document's last diagnostics from a server, and the result id of their pull. */
class ResultIdHolder {
    /**
     * Stays null until a pull answers. A push never sets it, so a push after a pull leaves the old
     * id in place.
     */
    var resultId: String? = null
    var diagnostics: List<Diagnostic> = emptyList()

    /** Takes a pulled [report]; an unchanged one keeps the diagnostics. */
    fun update(report: Either<out FullDocumentDiagnosticReport, out UnchangedDocumentDiagnosticReport>) {
        // Only a full report carries items. An unchanged report means the stored list is still
        // current, so the list is kept.
        if (report.isLeft) diagnostics = report.left.items
        // The id is taken from either kind of report, so the next workspace pull can send it as a
        // previous result id.
        resultId = report.map({ it.resultId }, { it.resultId })
    }
}

/** The diagnostics of each file and configuration, pushed or pulled. */
class LanguageServerDiagnosticService(private val project: Project) : LanguageServerPushDiagnosticsListener {
    private val results = ConcurrentHashMap<Pair<DocumentUri, LanguageServerConfigurationId>, ResultIdHolder>()

    /**
     * Creates the holder on first use. Kotlin's getOrPut on a ConcurrentMap returns the one stored
     * holder even when two callers race.
     */
    private fun holder(uri: String, id: LanguageServerConfigurationId) = results.getOrPut(DocumentUri.of(uri) to id, ::ResultIdHolder)

    override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {
        holder(params.uri, configuration.id).diagnostics = params.diagnostics
    }

    /** The diagnostics of [file] by configuration, pulled first where the servers offer it. */
    suspend fun diagnostics(file: VirtualFile): Map<LanguageServerConfigurationId, List<Diagnostic>> {
        val uri = DocumentUri.of(file)
        for (c in LanguageServerManager.getInstance(project).serverConfigurations()) {
            if (c.isSupported(null, ServerFeatures.Workspace.diagnostic, ClientFeatures.TextDocument.diagnostic)) {
                // Gathers every result id this configuration has stored, for any document, so the
                // server may answer "unchanged" for those documents.
                val previous = results.mapNotNull { (key, it) -> it.resultId?.takeIf { key.second == c.id }?.let { PreviousResultId(key.first.uri, it) } }
                // Each workspace item, full or unchanged, updates the holder of its own URI, which
                // may belong to a file other than the one asked about.
                c.sendRequestAsync { WorkspaceDiagnosticLambda(previous)(it) }.items.forEach { holder(it.map({ it.uri }, { it.uri }), c.id).update(it) }
            } else if (c.isSupported(file, ServerFeatures.TextDocument.diagnostic, ClientFeatures.TextDocument.diagnostic)) {
                val holder = holder(uri.uri, c.id)
                // Sends a null version. The same holder goes into the request lambda and then
                // takes the reply through update.
                holder.update(c.sendRequestAsync { DocumentDiagnosticLambda(VersionedTextDocumentIdentifier(uri.uri, null), holder)(it) })
            }
        }
        // Returns only this file's holders, keyed by configuration id. A configuration that
        // neither pushed nor pulled for the file has no entry, and an empty holder maps to an
        // empty list.
        return results.filterKeys { it.first == uri }.mapKeys { it.key.second }.mapValues { it.value.diagnostics }
    }

    companion object {
        fun getInstance(project: Project) = project.getService(LanguageServerDiagnosticService::class.java)
    }
}

/** Feeds the pushed diagnostics to the [LanguageServerDiagnosticService]. */
internal class PushDiagnosticsListener(project: Project) : LanguageServerPushDiagnosticsListener by LanguageServerDiagnosticService.getInstance(project)

/** What the annotator collects on the EDT. */
class AnnotatorInputData(val file: PsiFile, val documentIdentifier: VersionedTextDocumentIdentifier)

/** The diagnostics of a document by configuration, with their quick fixes. */
class AnnotatorDiagnostics(val documentIdentifier: VersionedTextDocumentIdentifier, val diagnostics: Map<LanguageServerConfigurationId, Map<Diagnostic, List<LanguageServerCodeActionAdapter>>>)

/** Shows the servers' diagnostics as annotations with their quick fixes. */
class ExternalLanguageServerDiagnosticsAnnotator : ExternalAnnotator<AnnotatorInputData, AnnotatorDiagnostics>() {
    /**
     * Captures the URI together with the editor document's LSP version while the editor is at
     * hand.
     */
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean) =
        AnnotatorInputData(file, VersionedTextDocumentIdentifier(DocumentUri.of(file.virtualFile).uri, DocumentUri.lspVersionOf(editor.document)))

    override fun doAnnotate(collectedInfo: AnnotatorInputData) =
        runBlockingCancellable { AnnotatorDiagnosticsLambda(collectedInfo.file.project, collectedInfo.file.virtualFile, collectedInfo, this@ExternalLanguageServerDiagnosticsAnnotator)() }

    override fun apply(file: PsiFile, annotationResult: AnnotatorDiagnostics, holder: AnnotationHolder) {
        for ((id, diagnostics) in annotationResult.diagnostics) for ((d, fixes) in diagnostics) {
            // If a configuration no longer exists, this break ends only the inner loop: the rest
            // of that configuration's diagnostics are skipped, and other configurations still
            // annotate.
            val encoding = id.find(file.project)?.positionEncoding ?: break
            // A null severity falls into else, so it shows as an error. LSP Information and Hint
            // each map one step lower, to weak warning and to information.
            val severity = when (d.severity) { Warning -> WARNING; Information -> WEAK_WARNING; Hint -> INFORMATION; else -> ERROR }
            // Attaches each fix with withFix in list order, then creates the annotation.
            fixes.fold(holder.newAnnotation(severity, d.message).range(encoding.rangeToTextRange(file.fileDocument, d.range)), AnnotationBuilder::withFix).create()
        }
    }

    /** The quick fixes that the server of [configuration] offers for each of [diagnostics]. */
    suspend fun loadDiagnosticsCodeActions(project: Project, configuration: LanguageServerConfiguration<*>, file: VirtualFile, documentIdentifier: VersionedTextDocumentIdentifier, diagnostics: List<Diagnostic>) =
        diagnostics.associateWith { d ->
            if (!configuration.isSupported(file, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.codeAction)) return@associateWith emptyList()
            // Each diagnostic gets its own request over its own range, with only that diagnostic
            // in the context and quick fixes asked for. The reply is then filtered by kind prefix:
            // "quickfix.rename" passes, while "refactor.extract" and bare commands are dropped.
            val params = CodeActionParams(documentIdentifier, d.range, CodeActionContext(listOf(d), listOf(CodeActionKind.QuickFix)))
            // servers may ignore `only`
            configuration.sendRequestAsync { CodeActionRequest(params).invoke(it) }.filter { it.right?.kind?.substringBefore('.') == CodeActionKind.QuickFix }.map { LanguageServerCodeActionAdapter(configuration, it) }
        }
}
