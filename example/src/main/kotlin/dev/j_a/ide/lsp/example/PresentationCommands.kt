/*
 * Commands that print what the server-backed presentation features produce: inlay hints, extended
 * selections, highlighted usages, document colors and semantic tokens. Most output goes through
 * the show helper. It prints a range's start location and quoted text, with newlines escaped,
 * followed by a detail such as a color or an attribute name.
 */
package dev.j_a.ide.lsp.example

import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.openapi.util.TextRange
import dev.ide.lsp.features.inlayHints.LanguageServerInlayHintsCollector
import dev.ide.lsp.features.selectionRange.LanguageServerExtendWordSelectionHandler
import dev.j_a.ide.lsp.features.documentColor.LanguageServerColorProvider
import dev.j_a.ide.lsp.features.documentHighlight.LanguageServerHighlightUsagesHandler
import dev.j_a.ide.lsp.features.semanticToken.LanguageServerSemanticTokensAnnotator
import org.eclipse.lsp4j.InlayHintKind

/** Prints where [range] starts, its text and [what]. */
private fun Host.show(range: TextRange, what: Any?) = println("${location(file, range.startOffset)} '${document.getText(range).replace("\n", "\\n")}' $what")

/** Inlay hints, extend selection, highlight usages, document colors and semantic highlighting. */
internal val presentationCommands: Map<String, Command> = mapOf(
    "hints" to { _ ->
        for (kind in listOf(InlayHintKind.Type, InlayHintKind.Parameter, null)) {
            // Hints are collected once for each of three kinds: type, parameter and null. Each
            // pass uses a fresh sink, so no hint is printed twice across passes.
            val sink = InlayTreeSink().also { LanguageServerInlayHintsCollector(kind).collectHintsForFile(psiFile, it) }
            // Each inlay is destructured into position, text and optional tooltip; for the null
            // pass the printed kind reads null.
            sink.inlays.forEach { (at, text, tooltip) -> println("${location(file, at.offset)} $kind '$text' ${tooltip.orEmpty()}") }
        }
    },
    "select" to { _ ->
        val offset = editor.caretModel.offset
        // Falls back to the whole file when no element is at the caret. Every returned range is
        // printed, from the smallest outwards in the order the handler gives.
        LanguageServerExtendWordSelectionHandler().select(psiFile.findElementAt(offset) ?: psiFile, document.charsSequence, offset, editor)
            .forEach { show(it, "") }
    },
    "highlight" to { _ -> LanguageServerHighlightUsagesHandler(editor, psiFile).apply { highlightUsages() }.usages.forEach { show(it.first, it.second) } },
    "colors" to { _ -> LanguageServerColorProvider().getColors(psiFile).forEach { (range, color) -> show(range, color.run { "rgba($red, $green, $blue, $alpha)" }) } },
    "tokens" to { _ ->
        val holder = AnnotationHolder()
        // Runs the three annotator phases in order on the calling thread, unlike the annotate
        // helper in the diagnostics commands, which moves two of them to the EDT.
        LanguageServerSemanticTokensAnnotator().run { apply(psiFile, doAnnotate(collectInformation(psiFile, editor, false)), holder) }
        // Each annotation must carry text attributes, whose external name identifies the token's
        // style.
        holder.annotations.forEach { show(it.range, it.textAttributes!!.externalName) }
    },
)
