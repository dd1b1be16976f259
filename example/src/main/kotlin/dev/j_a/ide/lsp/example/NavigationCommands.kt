package dev.j_a.ide.lsp.example

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch.SearchParameters
import dev.ide.lsp.features.goToSuper.LanguageServerGotoSuperHandler
import dev.ide.lsp.features.references.symbol.LanguageServerImplicitReferenceProvider
import dev.ide.lsp.features.typeDefinition.LanguageServerTypeDefinition
import dev.j_a.ide.lsp.features.implementation.LanguageServerImplementationsSearch

/** The word at the caret. */
val Host.element: PsiElement get() = psiFile.findElementAt(editor.caretModel.offset)!!

/** Goes to each of [targets] (navigatable symbols or elements), printing where the editor is then. */
private fun Host.goTo(targets: Collection<Any>?) {
    if (targets.isNullOrEmpty()) println("no targets")
    for (t in targets.orEmpty()) {
        onEdt { (t as? Navigatable ?: (t as PsiElement).let { OpenFileDescriptor(project, it.containingFile.virtualFile, it.textOffset) }).navigate(true) }
        println("-> ${location(file, editor.caretModel.offset)}")
    }
}

internal val navigationCommands: Map<String, Command> = mapOf(
    "definition" to { _ -> goTo(LanguageServerImplicitReferenceProvider().getImplicitReference(element, editor.caretModel.offset - element.textOffset)?.resolveReference()) },
    "type-definition" to { _ -> goTo(LanguageServerTypeDefinition().getSymbolTypeDeclarations(element)?.toList()) },
    "implementations" to { _ -> goTo(mutableListOf<PsiElement>().also { LanguageServerImplementationsSearch().execute(SearchParameters(element), it::add) }) },
    "super" to { _ -> onEdt { LanguageServerGotoSuperHandler().invoke(project, editor, psiFile) }; println("-> ${location(file, editor.caretModel.offset)}") },
)
