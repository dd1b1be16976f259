/*
 * Loads document symbols for the element's server configuration and file URL through the structure
 * view model's cached request.
 */
package dev.ide.lsp.features.documentSymbol

internal class DocumentSymbolLoader(
    private val element: LanguageServerFileStructureTreeElement,
    private val fileUrl: String
) {

    @Suppress("SuspendFunctionOnCoroutineScope")
    suspend operator fun invoke() = LanguageServerStructureViewModel.loadDocumentSymbols(element.configuration, fileUrl)

}
