/*
 * One usages command that exercises two find-usages paths. First, it asks the usage target
 * provider for targets at the caret and searches each one with the find-usages handler. Then it
 * turns each symbol resolved at the caret into a search target and queries the usage searcher.
 * Every usage prints as an indented location and usage type.
 */
package dev.j_a.ide.lsp.example

import com.intellij.find.findUsages.*
import com.intellij.find.usages.api.*
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.features.references.symbol.LanguageServerSourceSymbol
import dev.ide.lsp.features.references.usage.*
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.features.references.LanguageServerUsageTypeProvider

/** Find usages of the usage targets at the caret, then of the search targets of the symbols it references. */
internal val usagesCommands: Map<String, Command> = mapOf("usages" to { _ ->
    fun print(file: VirtualFile, offset: Int, type: Any?) = println("  ${location(file, offset)} $type")
    // This full target list is kept because the usage type of each hit is computed against all of
    // the targets.
    val targets = LanguageServerUsageTargetProvider().getTargets(editor, psiFile)
    // Each target is unwrapped from its PSI adapter, and a target of any other kind throws.
    for (target in targets.map { (it as PsiElement2UsageTargetAdapter).element as LanguageServerUsageTargetElement }) {
        println("usages of target ${target.presentableText}:")
        LanguageServerFindUsagesHandler(target).processElementUsages(target, {
            // The processor returns true so that the handler keeps delivering usages.
            it.element!!.run { print(containingFile.virtualFile, textOffset, LanguageServerUsageTypeProvider().getUsageType(this, targets)) }
            true
        }, FindUsagesOptions(project))
    }
    for (symbol in symbols()) {
        // Symbols that yield no search target are skipped without output.
        val searchTarget = LanguageServerUsageSearcher().searchTarget(project, symbol as LanguageServerSourceSymbol) ?: continue
        println("usages of search target ${searchTarget.presentation().presentableText}:")
        // The search parameters are an anonymous object carrying the symbol's project and the
        // search target.
        val parameters = object : UsageSearchParameters { override val project = symbol.project; override val target = searchTarget }
        // Each usage found is cast to PsiUsage to read its file, start offset and usage type.
        for (usage in LanguageServerUsageSearcher().collectSearchRequest(parameters)!!.findAll()) (usage as PsiUsage).run { print(file.virtualFile, range.startOffset, usageType) }
    }
})
