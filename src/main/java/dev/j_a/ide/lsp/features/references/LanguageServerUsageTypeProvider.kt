/*
 * Gives usages the language-server reference type whenever the search targets include a
 * language-server usage element.
 */
package dev.j_a.ide.lsp.features.references

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.psi.PsiElement
import com.intellij.usages.UsageTarget
import com.intellij.usages.impl.rules.UsageType
import com.intellij.usages.impl.rules.UsageTypeProviderEx

import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.ide.lsp.features.references.usage.LanguageServerUsageTypes

class LanguageServerUsageTypeProvider : UsageTypeProviderEx {

    override fun getUsageType(
        element: PsiElement,
        targets: Array<out UsageTarget?>,
    ): UsageType? = if (targets.any {
            it is PsiElement2UsageTargetAdapter && it.element is LanguageServerUsageTargetElement
        }
    ) {
        LanguageServerUsageTypes.reference
    } else {
        null
    }

    /**
     * Without targets no type is given, so classification happens only through the overload above.
     */
    override fun getUsageType(element: PsiElement): UsageType? = null
}
