package dev.j_a.ide.lsp.api.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement

/** A definition whose usages the server of [configurationId] finds. */
class LanguageServerUsageTargetElement(val configurationId: LanguageServerConfigurationId, file: PsiFile, range: TextRange, name: String?, location: String?, val icon: javax.swing.Icon?) :
    LanguageServerFakePsiElement(file, range, name, location)
