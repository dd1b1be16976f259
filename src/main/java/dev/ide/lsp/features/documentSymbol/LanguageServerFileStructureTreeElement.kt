/*
 * Builds the structure-view tree of a file from one server's document symbols. The root stands for
 * the file. Asking the root for its children blocks in a cancellable coroutine until the server
 * replies. Each reply entry becomes a tree element whose own children come from the symbol's
 * nested children.
 */
package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** The root of a file's structure, with its server's symbols (loaded off the EDT) as children. */
class LanguageServerFileStructureTreeElement(val configuration: LanguageServerConfiguration<*>, val file: PsiFile) : StructureViewTreeElement {
    override fun getValue() = file
    override fun getPresentation() = presentation(file.name, null)
    /**
     * A flat SymbolInformation entry becomes a DocumentSymbol that uses its location range as both
     * the full and the selection range, with no detail and no children.
     */
    override fun getChildren(): Array<TreeElement> = runBlockingCancellable { DocumentSymbolLoader(this@LanguageServerFileStructureTreeElement, DocumentUri.of(file.virtualFile).uri)() }
        .map { DocumentSymbolTreeElement(it.right ?: it.left.run { DocumentSymbol(name, kind, location.range, location.range) }) }.toTypedArray()
}

/** A symbol of the file's structure. */
class DocumentSymbolTreeElement(val symbol: DocumentSymbol) : StructureViewTreeElement {
    override fun getValue() = symbol
    override fun getPresentation() = presentation(symbol.name, symbol.detail)
    /**
     * A symbol without children gives an empty array, so its node is a leaf.
     */
    override fun getChildren(): Array<TreeElement> = symbol.children.orEmpty().map(::DocumentSymbolTreeElement).toTypedArray()
}

private fun presentation(text: String, location: String?) = object : ItemPresentation {
    override fun getPresentableText() = text
    // Symbols pass their detail here; the root passes null.
    override fun getLocationString() = location
}

/**
 * A null reply becomes an empty list.
 */
internal fun requestDocumentSymbols(uri: String, configuration: LanguageServerConfiguration<*>): suspend (SuspendingIdeLanguageServer) -> List<Either<SymbolInformation, DocumentSymbol>> =
    { it.textDocumentService.documentSymbol(DocumentSymbolParams(TextDocumentIdentifier(uri))).orEmpty() }
