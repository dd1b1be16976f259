/*
 * Turns one text range in a file into a UsageInfo for a fixed usage target and appends it to a
 * list the caller owns, which is shared across calls. The usage is built inside a read action,
 * with the client's syntax support choosing the element for the range.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement

internal class UsageCollector(private val usages: MutableList<UsageInfo>, private val target: LanguageServerUsageTargetElement) {
    /**
     * Each call suspends until the read action finishes, then adds exactly one entry and returns
     * true.
     */
    suspend operator fun invoke(configuration: LanguageServerConfiguration<*>, file: PsiFile, range: TextRange): Boolean {
        return readAction { createUsageInfo(configuration, file, range, target)}
                .also(usages::add).let {
                    true
                }
    }

    /**
     * The UsageInfo gets false as its second argument, so it is not marked as a non-code usage.
     */
    companion object {
        // Falls back to a fake element when no name identifier is found in the range
        private fun createUsageInfo(configuration: LanguageServerConfiguration<*>, file: PsiFile, range: TextRange, element: LanguageServerUsageTargetElement) =
                (with(configuration.descriptor.clientCustomization.languageSyntaxSupport) { file.findNameIdentifierElement(range) }
                        ?: LanguageServerFakePsiElement(file, range, element.presentableText, null))
                                .let { UsageInfo(it, false) }
    }
}
