/*
 * Builds a structure view for a file from language server document symbols, rooted at a file-level
 * tree element. Symbol requests go through a shared cache keyed by document URI, so
 * getCachedSymbols can read what loadDocumentSymbols fetched earlier. The caret lookup walks the
 * tree and returns the symbol with the smallest range that contains the caret offset.
 */
package dev.ide.lsp.features.documentSymbol

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.CacheKey
import dev.ide.lsp.impl.LanguageServerRequests
import java.util.Comparator
import java.util.TreeSet
import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.jsonrpc.messages.Either

class LanguageServerStructureViewModel(
    private val serverConfiguration: LanguageServerConfiguration<*>,
    file: PsiFile,
    editor: Editor
) : StructureViewModelBase(file, editor, LanguageServerFileStructureTreeElement(serverConfiguration, file)),
    StructureViewModel.ElementInfoProvider {

    /**
     * The file-level element always shows an expand marker, whatever its children are.
     */
    override fun isAlwaysShowsPlus(element: StructureViewTreeElement) =
        element is LanguageServerFileStructureTreeElement

    /**
     * A symbol whose children list is null or empty is shown as a leaf.
     */
    override fun isAlwaysLeaf(element: StructureViewTreeElement) =
        element is DocumentSymbolTreeElement && element.symbol.children.isNullOrEmpty()


    override fun getCurrentEditorElement(): Any? {
        val editor = this.editor ?: return null
        val document = editor.document
        val caretPosition = editor.caretModel.offset
        val positionEncoding = serverConfiguration.positionEncoding

        // Sorts by line span, then by character span, so shorter ranges come first. Two symbols
        // with equal spans count as the same entry, and only the first one found is kept.
        val comparator: Comparator<DocumentSymbol> = Comparator.comparingInt<DocumentSymbol> { it.range.end.line - it.range.start.line }.thenComparingInt { it.range.end.character - it.range.start.character }
        val foundPositionedElements: TreeSet<DocumentSymbol> = TreeSet(comparator)
        for (element in root.children) {
            collectSymbols(element, foundPositionedElements) {
                val startOffset = positionEncoding.positionToOffset(document, it.range.start)
                val endOffset = positionEncoding.positionToOffset(document, it.range.end)
                // Both ends are inclusive, so a caret sitting just after a symbol's last character
                // still matches.
                caretPosition in startOffset..endOffset
            }
        }
        return foundPositionedElements.firstOrNull()
    }

    private fun collectSymbols(element: TreeElement, accumulator: MutableCollection<DocumentSymbol>, criteria: (DocumentSymbol) -> Boolean) {
        // Elements that are not symbols, such as the root, are never added, but their children are
        // still walked.
        if (element is DocumentSymbolTreeElement && criteria(element.symbol)) {
            accumulator += element.symbol
        }
        if (element.children.isNotEmpty()) {
            for (subElement in element.children) {
                // Below the first level, only symbol elements are followed.
                if (subElement is DocumentSymbolTreeElement) {
                    collectSymbols(subElement, accumulator, criteria)
                }
            }
        }
    }

    companion object {
        // XOR-decoded once at class initialisation
        private val cacheKey: String = "".toCharArray().let { chars ->
            val keys = intArrayOf(79, 23, 84, 55, 100, 45, 33)
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (78 xor keys[i % 7])).toChar()
            }
            String(chars).intern()
        }

        /**
         * Pairs the class-wide key with the document URI.
         */
        private fun documentCacheKey(documentUri: String): CacheKey =
            LanguageServerRequests.createCacheKey(cacheKey, documentUri)

        @Suppress("UnstableApiUsage")
        internal fun getCachedSymbols(configuration: LanguageServerConfiguration<*>, documentUri: String): List<Either<SymbolInformation, DocumentSymbol>>? =
            LanguageServerRequests.getCachedValue(configuration, documentCacheKey(documentUri))

        @Suppress("SuspendFunctionOnCoroutineScope", "UnstableApiUsage")
        internal suspend fun loadDocumentSymbols(configuration: LanguageServerConfiguration<*>, documentUri: String): List<Either<SymbolInformation, DocumentSymbol>> {
            // Fails right away if called on a thread that is not a background thread.
            ThreadingAssertions.assertBackgroundThread()
            // The lambda supplies the symbol request, which is sent through sendRequestAsync.
            return LanguageServerRequests.loadCachedValue(configuration.project, configuration, documentCacheKey(documentUri)) {
                configuration.sendRequestAsync(requestDocumentSymbols(documentUri, configuration))
            }
        }
    }
}
