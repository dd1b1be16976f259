package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

/**
 * How find usages behaves for a server.
 */
open class ClientFindUsagesSupport {
    /** The usage type of the reference at [range] of [file]; null for a plain reference. */
    open fun findUsageType(file: PsiFile, range: TextRange): UsageType? = null
}
