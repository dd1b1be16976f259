/*
 * The goto-class and goto-symbol commands use the argument as a pattern for a server-backed go-to
 * contributor. They navigate to every matching element and print where each jump lands.
 */
package dev.j_a.ide.lsp.example

import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.util.indexing.FindSymbolParameters
import dev.j_a.ide.lsp.features.workspaceSymbol.*

/** Prints each item that [contributor] offers for [pattern] and the place that choosing it opens. */
private fun Host.goTo(contributor: ChooseByNameContributorEx, pattern: String) {
    val parameters = FindSymbolParameters(pattern, project)
    // Names are collected into a set first, so each name is looked up only once.
    val names = mutableSetOf<String>().also { contributor.processNames(it::add, parameters) }
    for (name in names) contributor.processElementsWithName(name, {
        // Each element is navigated to on the EDT, so the editor ends at the last one and the
        // printed location is the current caret.
        onEdt { it.navigate(true) }
        println("$it ${location(file, editor.caretModel.offset)}")
        true
    }, parameters)
}

internal val workspaceSymbolCommands: Map<String, Command> = mapOf(
    "goto-class" to { goTo(LanguageServerGotoClassContributor(), it) },
    "goto-symbol" to { goTo(LanguageServerGotoSymbolContributor(), it) },
)
