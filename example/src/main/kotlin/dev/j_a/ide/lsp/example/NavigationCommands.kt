/*
 * Navigation commands that resolve the symbol at the caret through server-backed providers and
 * jump to each result in turn. The caret location is printed after every jump. The element
 * extension is the PSI leaf at the caret. The symbols extension resolves the implicit reference at
 * that offset, and the usages command relies on it as well.
 */
package dev.j_a.ide.lsp.example

import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch.SearchParameters
import dev.ide.lsp.features.goToSuper.LanguageServerGotoSuperHandler
import dev.ide.lsp.features.references.symbol.LanguageServerImplicitReferenceProvider
import dev.ide.lsp.features.typeDefinition.LanguageServerTypeDefinition
import dev.j_a.ide.lsp.features.implementation.LanguageServerImplementationsSearch

/**
 * The non-null assertion makes any caret where findElementAt finds nothing throw.
 */
val Host.element: PsiElement get() = psiFile.findElementAt(editor.caretModel.offset)!!

/** The symbols that the word at the caret references. */
fun Host.symbols() = LanguageServerImplicitReferenceProvider().getImplicitReference(element, editor.caretModel.offset - element.textOffset)?.resolveReference().orEmpty()

/**
 * Prints the caret location, which after a navigation shows where the jump landed.
 */
fun Host.printCaret() = println("-> ${location(file, editor.caretModel.offset)}")

/** Goes to each of [targets] in turn. */
private fun Host.goTo(targets: Collection<Any>) {
    // An empty list prints a notice, and the loop below then does nothing.
    if (targets.isEmpty()) println("no targets")
    // Each target is cast to Navigatable and navigated to on the EDT. With several targets, the
    // caret ends at the last one.
    for (target in targets) onEdt { (target as Navigatable).navigate(true) }.also { printCaret() }
}

/**
 * definition, type-definition and implementations collect targets and use goTo, while super lets
 * the handler navigate by itself.
 */
internal val navigationCommands: Map<String, Command> = mapOf(
    "definition" to { _ -> goTo(symbols()) },
    "type-definition" to { _ -> goTo(LanguageServerTypeDefinition().getSymbolTypeDeclarations(element).orEmpty().toList()) },
    "implementations" to { _ -> goTo(mutableListOf<PsiElement>().also { LanguageServerImplementationsSearch().execute(SearchParameters(element), it::add) }) },
    "super" to { _ -> onEdt { LanguageServerGotoSuperHandler().invoke(project, editor, psiFile) }.also { printCaret() } },
)
