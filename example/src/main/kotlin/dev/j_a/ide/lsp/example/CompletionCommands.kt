/*
 * Commands that run server-backed completion and documentation at the caret and print what they
 * return. The complete command runs the completion provider, keeps the resulting lookup elements
 * in a file-level list and prints them numbered from 1. The complete-doc command picks an item
 * from that list by its number, so it needs a prior complete. The doc command prints the HTML of
 * the first documentation target at the caret.
 */
package dev.j_a.ide.lsp.example

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.*
import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.*
import com.intellij.util.ProcessingContext
import dev.ide.lsp.features.completion.LanguageServerCompletionProvider
import dev.ide.lsp.features.documentation.LanguageServerDocumentationTargetProvider
import kotlinx.coroutines.runBlocking

/**
 * Holds the elements of the last complete run; it stays empty until then, so complete-doc before
 * any complete fails on indexing.
 */
private var items = emptyList<LookupElement>()

/** Shows the documentation that the IDE computes in the background. */
private fun printDocumentation(target: DocumentationTarget?) =
    println((target?.computeDocumentation() as DocumentationResult.AsyncDocumentation?)?.let { runBlocking { it.supplier() } }?.html ?: "no documentation")

internal val completionCommands: Map<String, Command> = mapOf(
    "complete" to { _ ->
        val result = CompletionResultSet()
        LanguageServerCompletionProvider().addCompletions(CompletionParameters(editor, psiFile, editor.caretModel.offset), ProcessingContext(), result)
        items = result.elements
        // Each element is unwrapped from its priority wrapper to reach the builder's label and
        // type text; an element of any other shape throws, and main prints that as an error.
        items.forEachIndexed { i, it -> ((it as PrioritizedLookupElement).delegate as LookupElementBuilder).run { println("${i + 1}. $presentableText  ${typeText ?: ""}") } }
        // After the item count, this prints whether the result restarts on prefix change and
        // whether it was left unstopped.
        println("${items.size} items, incomplete: ${result.restartOnPrefixChange}, others: ${!result.isStopped}")
    },
    "complete-doc" to { n -> printDocumentation((items[n.toInt() - 1].`object` as Pointer<*>).dereference() as DocumentationTarget?) },
    "doc" to { _ -> printDocumentation(LanguageServerDocumentationTargetProvider().documentationTargets(psiFile, editor.caretModel.offset).firstOrNull()) },
)
