/*
 * Find Usages for a language-server target. Documents are committed on the EDT first, and if that
 * reports false, no search runs. Each found reference goes to the processor until it returns
 * false, which ends the search; a null result counts as no references.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.findUsages.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

class LanguageServerFindUsagesHandler(private val target: LanguageServerUsageTargetElement) : FindUsagesHandler(target) {
    override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions) =
        runBlockingCancellable { commitDocumentsOnEdt() && collectReferencesTask(element, target).orEmpty().all(processor::process) }
}
