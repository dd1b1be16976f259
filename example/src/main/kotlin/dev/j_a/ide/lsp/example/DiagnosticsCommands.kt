/*
 * Commands that run the server-backed annotators and the code action intention the way the IDE
 * does, then print the results. The annotate helper chains the three external-annotator phases.
 * The actions command prints the whole document afterwards, so any edits from the chosen action
 * show.
 */
package dev.j_a.ide.lsp.example

import com.intellij.lang.annotation.*
import dev.ide.lsp.features.codeAction.LanguageServerPlaceholderIntention
import dev.ide.lsp.features.diagnostics.ExternalLanguageServerDiagnosticsAnnotator
import dev.ide.lsp.features.documentLink.DocumentLinkAnnotator

/** Runs [annotator] on the file as the IDE does, and prints the annotations. */
private fun <I, R> Host.annotate(annotator: ExternalAnnotator<I, R>) {
    val holder = AnnotationHolder()
    // Collection and apply run on the EDT, while doAnnotate runs on the calling thread. A null
    // from either of the first two phases ends the chain, and then no annotations are printed.
    onEdt { annotator.collectInformation(psiFile, editor, false) }?.let(annotator::doAnnotate)?.let { onEdt { annotator.apply(psiFile, it, holder) } }
    // Each annotation prints as its location, severity, quoted text and message, with one indented
    // line per fix.
    for (a in holder.annotations) println("${location(file, a.range.startOffset)} ${a.severity} '${document.getText(a.range)}': ${a.message}" + a.fixes.joinToString("") { "\n  fix: ${it.text}" })
}

internal val diagnosticsCommands: Map<String, Command> = mapOf(
    "diagnostics" to { _ -> annotate(ExternalLanguageServerDiagnosticsAnnotator()) },
    "actions" to { _ -> onEdt { LanguageServerPlaceholderIntention().invoke(project, editor, psiFile) }; println(document.text) },
    "links" to { _ -> annotate(DocumentLinkAnnotator()) },
)
