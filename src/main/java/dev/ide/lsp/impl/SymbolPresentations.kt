/*
 * Presents a server source symbol by the document text under its range. A document whose file is
 * not found makes the !! throw.
 */
package dev.ide.lsp.impl

import com.intellij.platform.backend.presentation.TargetPresentation
import dev.ide.lsp.features.references.symbol.LanguageServerSourceSymbol

internal object SymbolPresentations {
    fun symbolPresentation(symbol: LanguageServerSourceSymbol) =
        TargetPresentation.builder(symbol.documentUri.findPsiFile(symbol.project)!!.fileDocument.getText(symbol.documentTextRange)).presentation()
}
