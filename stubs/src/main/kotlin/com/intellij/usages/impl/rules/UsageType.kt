// Stand-in for IntelliJ's com.intellij.usages.impl.rules.UsageType and UsageTypeProvider(Ex).
package com.intellij.usages.impl.rules

import com.intellij.psi.PsiElement
import com.intellij.usages.UsageTarget
import java.util.function.Supplier

class UsageType(private val name: Supplier<String>) {
    override fun toString(): String = name.get()
}

interface UsageTypeProvider {
    fun getUsageType(element: PsiElement): UsageType?
}

interface UsageTypeProviderEx : UsageTypeProvider {
    fun getUsageType(element: PsiElement, targets: Array<out UsageTarget?>): UsageType?
}
