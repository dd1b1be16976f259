// Stand-in for IntelliJ's com.intellij.find.usages.api: Usage, PsiUsage, UsageSearchParameters, UsageSearcher.
package com.intellij.find.usages.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType
import com.intellij.util.Query

interface Usage

interface PsiUsage : Usage {
    val file: PsiFile
    val range: TextRange
    val usageType: UsageType?
}

interface UsageSearchParameters {
    val project: Project
    val target: SearchTarget
}

interface UsageSearcher {
    fun collectSearchRequest(parameters: UsageSearchParameters): Query<out Usage>?
}
