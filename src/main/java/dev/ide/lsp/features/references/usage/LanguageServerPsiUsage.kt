/*
 * One usage as a file and a text range, with a flag for the declaration and an optional usage
 * type.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.usages.api.PsiUsage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

data class LanguageServerPsiUsage(override val file: PsiFile, override val range: TextRange, val declaration: Boolean, override val usageType: UsageType?) : PsiUsage
