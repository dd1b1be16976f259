// Stand-in for IntelliJ's com.intellij.find.findUsages: FindUsagesHandler, FindUsagesOptions, PsiElement2UsageTargetAdapter.
package com.intellij.find.findUsages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageTarget
import com.intellij.util.Processor

/**
 * processElementUsages is abstract here, while IntelliJ's handler gives it a default search.
 */
abstract class FindUsagesHandler(private val psiElement: PsiElement) {
    val project: Project get() = psiElement.project

    abstract fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean
}

open class FindUsagesOptions(project: Project)

class PsiElement2UsageTargetAdapter(val element: PsiElement, highlightUsages: Boolean) : UsageTarget
