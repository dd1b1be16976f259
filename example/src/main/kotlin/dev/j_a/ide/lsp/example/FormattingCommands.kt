/*
 * Commands for folding, whole-file and range formatting, import optimizing, on-type formatting and
 * the structure view, each calling a server-backed component and printing its result. Formatting
 * and import optimizing print the full document after the edit. The type command here wraps the
 * base type command: it inserts the text first, then triggers on-type formatting and waits briefly
 * for the resulting edits.
 */
package dev.j_a.ide.lsp.example

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.util.TextRange
import dev.ide.lsp.features.documentSymbol.LanguageServerStructureViewModel
import dev.ide.lsp.features.folding.LanguageServerFoldingBuilder
import dev.ide.lsp.features.formatting.LanguageServerFormattingService
import dev.j_a.ide.lsp.features.formatting.LanguageServerImportOptimizer
import dev.j_a.ide.lsp.features.onTypeFormatting.LanguageServerOnTypeFormatting

/**
 * A null range formats the whole file, and any other range formats just that span; this runs on
 * the EDT before the text is printed.
 */
private fun Host.format(range: TextRange?) {
    onEdt { LanguageServerFormattingService().format(psiFile, range) }
    println(document.text)
}

private fun show(element: StructureViewTreeElement, current: Any?, indent: String = "") {
    // Marks the node whose value equals the element that the caller found at the caret.
    val caret = if (element.value == current) " <- caret" else ""
    println("$indent${element.presentation.presentableText} ${element.presentation.locationString.orEmpty()}$caret")
    // Children are cast to StructureViewTreeElement, and each level of recursion adds two spaces
    // of indent.
    element.children.forEach { show(it as StructureViewTreeElement, current, "$indent  ") }
}

/** Folding, formatting, imports, on-type formatting and the file structure. */
internal val formattingCommands: Map<String, Command> = mapOf(
    "fold" to {
        // Fold regions are built under a read action. Each region prints its start and end
        // locations, its placeholder and whether it starts collapsed.
        ApplicationManager.getApplication().runReadAction<Array<FoldingDescriptor>> { LanguageServerFoldingBuilder().buildFoldRegions(psiFile, document, false) }
            .forEach { println("${location(file, it.range.startOffset)} to ${location(file, it.range.endOffset)}: ${it.placeholderText}, collapsed ${it.isCollapsedByDefault}") }
    },
    "format" to { format(null) },
    "format-range" to { lines ->
        val (first, last) = lines.split('-').map { it.trim().toInt() - 1 }
        format(TextRange(document.getLineStartOffset(first), document.getLineEndOffset(last)))
    },
    "optimize-imports" to {
        val optimizer = LanguageServerImportOptimizer()
        // processFile runs only when the optimizer supports the file, and its runnable is applied
        // in a write command on the EDT. Otherwise the text prints unchanged.
        if (optimizer.supports(psiFile)) optimizer.processFile(psiFile).let { onEdt { runWriteCommandAction(project, it) } }
        println(document.text)
    },
    // as the IDE's typed handler: on-type formatting after typing, then a moment for its edits
    "type" to { text ->
        baseCommands.getValue("type")(this, text)
        // The stamp taken after insertion lets the loop below notice edits made by on-type
        // formatting.
        val stamp = document.modificationStamp
        // Only the last typed character triggers formatting, and a literal \n counts as a newline.
        // Empty text returns right after the insertion.
        val typed = text.replace("\\n", "\n").lastOrNull() ?: return@to
        onEdt { runWriteCommandAction(project) { LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, psiFile, typed) } }
        // Sleeps 25 ms per round for up to 20 rounds, about half a second, while the document is
        // unchanged; once it changes, the remaining rounds skip the sleep.
        repeat(20) { if (document.modificationStamp == stamp) Thread.sleep(25) }
    },
    "structure" to { LanguageServerStructureViewModel(configurations.first(), psiFile, editor).run { show(root, getCurrentEditorElement()) } },
)
