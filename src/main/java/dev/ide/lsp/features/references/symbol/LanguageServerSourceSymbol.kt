/*
 * Represents a range of a document, tied to a server configuration, as a symbol that can be
 * navigated to.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.model.Pointer
import com.intellij.model.Symbol
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.pom.Navigatable
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** The symbol at [documentTextRange] of [documentUri], as the server of [configurationId] knows it. */
data class LanguageServerSourceSymbol(val project: Project, val configurationId: LanguageServerConfigurationId, val documentUri: DocumentUri, val documentTextRange: TextRange) :
    Symbol, Navigatable {
    /**
     * The pointer holds this instance and always returns it. Because this is a data class, symbols
     * with the same project, configuration, URI and range are equal.
     */
    override fun createPointer() = Pointer { this }
    /**
     * Opens the file at the start of the range. The URI must resolve to a virtual file, or the !!
     * throws.
     */
    override fun navigate(requestFocus: Boolean) = OpenFileDescriptor(project, documentUri.findVirtualFile()!!, documentTextRange.startOffset).navigate(requestFocus)
}
