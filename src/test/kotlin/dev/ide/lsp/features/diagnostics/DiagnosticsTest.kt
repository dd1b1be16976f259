/*
 * Tests diagnostics from both push and pull. `annotate` drives an ExternalAnnotator through its
 * three phases, as the IDE does, and returns the collected annotation builders. Pushed diagnostics
 * show as annotations that carry only the quick-fix code actions, and they disappear once the
 * servers are stopped. A pulled report marked unchanged keeps the previous diagnostics, and the
 * next request sends back the previous result id.
 */
package dev.ide.lsp.features.diagnostics

import com.intellij.lang.annotation.*
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.testing.*
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** Runs [annotator] on a.c as the IDE does. */
fun <I, R> annotate(annotator: ExternalAnnotator<I, R>, project: Project): List<AnnotationBuilder> {
    val file = PsiManager.getInstance(project).findFile(project.file("a.c"))!!
    val editor = FileEditorManager.getInstance(project).openFile(file.virtualFile, true)[0]
    // collectInformation then doAnnotate, then apply. The `!!`s fail the test if either of the
    // first two phases returns null.
    val result = annotator.doAnnotate(annotator.collectInformation(file, editor, false)!!)!!
    // apply runs on the event dispatch thread through invokeAndWait, and the holder's annotations
    // are read afterwards.
    return AnnotationHolder().also { ApplicationManager.getApplication().invokeAndWait { annotator.apply(file, result, it) } }.annotations
}

class DiagnosticsTest {
    private val project = createProject("a.c" to "int x\n")
    private val diagnostic = Diagnostic(Range(Position(0, 4), Position(0, 5)), "no ;", DiagnosticSeverity.Warning, "")
    /**
     * Returns a map from server id to that server's diagnostics for a.c.
     */
    private fun diagnostics() = runBlocking { LanguageServerDiagnosticService.getInstance(project).diagnostics(project.file("a.c")) }

    @Test
    fun `pushed diagnostics show with their quick fixes until their server is gone`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { setCodeActionProvider(true) })
        server.answers["textDocument/codeAction"] = { listOf(CodeAction("insert ;").apply { kind = "quickfix" }, CodeAction("sort").apply { kind = "source" }) }
        startServer(project, server)
        server.client.notify("textDocument/publishDiagnostics", PublishDiagnosticsParams(project.file("a.c").url, listOf(diagnostic)))
        // The notification is handled asynchronously, so the test polls up to 500 times at 10 ms
        // (about 5 s) until the diagnostics are stored.
        repeat(500) { if (diagnostics().isEmpty()) Thread.sleep(10) }

        val annotation = annotate(ExternalLanguageServerDiagnosticsAnnotator(), project).single()
        // Only the action of kind quickfix is offered as a fix; "sort", of kind source, is left
        // out.
        val expected = listOf(HighlightSeverity.WARNING, "no ;", TextRange(4, 5), listOf("insert ;"))
        assertEquals(expected, listOf(annotation.severity, annotation.message, annotation.range, annotation.fixes.map { it.text }))

        runBlocking { LanguageServerManager.getInstance(project).stopServers() }
        // Once the servers are stopped, the same file yields no annotations.
        assertTrue(annotate(ExternalLanguageServerDiagnosticsAnnotator(), project).isEmpty())
    }

    @Test
    fun `an unchanged pulled result keeps the previous diagnostics`() {
        val server = FakeLanguageServer(ServerCapabilities().apply { diagnosticProvider = DiagnosticRegistrationOptions() })
        val full = RelatedFullDocumentDiagnosticReport(listOf(diagnostic)).apply { resultId = "1" }
        // The first request gets a full report with resultId "1", and the second gets an unchanged
        // report that refers to "1".
        val reports = ArrayDeque(listOf(DocumentDiagnosticReport(full), DocumentDiagnosticReport(RelatedUnchangedDocumentDiagnosticReport("1"))))
        server.answers["textDocument/diagnostic"] = { reports.removeFirst() }
        val id = startServer(project, server).id

        // Both calls return the diagnostic, the second from the previous result, because the
        // unchanged report carries none.
        repeat(2) { assertEquals(mapOf(id to listOf(diagnostic)), diagnostics()) }
        // The request answered with the unchanged report carried previousResultId "1", the id of
        // the full report.
        assertEquals("1", server.await("textDocument/diagnostic", DocumentDiagnosticParams::class.java, 2).previousResultId)
    }
}
