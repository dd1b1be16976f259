/*
 * Builds each client capability as a ClientFeature whose name is its dotted path and whose reader
 * walks the capabilities with safe calls, so a missing level at any depth yields null and counts
 * as not offered. Features are grouped by the top-level section they read from. Callers pass them
 * to `isSupported` together with a server feature.
 */
package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.CodeActionKind
import org.eclipse.lsp4j.TextDocumentClientCapabilities
import org.eclipse.lsp4j.WorkspaceClientCapabilities

/**
 * The client capabilities that the features check before they ask the server.
 */
object ClientFeatures {
    /**
     * Prefixes the name with `textDocument.` and returns null without calling `value` when the
     * client sent no text document section.
     */
    private fun <T> textDocument(name: String, value: (TextDocumentClientCapabilities) -> T?) =
        ClientFeature("textDocument.$name") { it.textDocument?.let(value) }

    /**
     * Works like `textDocument`, but for the workspace section.
     */
    private fun <T> workspace(name: String, value: (WorkspaceClientCapabilities) -> T?) =
        ClientFeature("workspace.$name") { it.workspace?.let(value) }

    /**
     * Each property is built once, when this nested object is first accessed.
     */
    object TextDocument {
        val synchronization = textDocument("synchronization") { it.synchronization }
        /**
         * `willSave` and `didSave` read Boolean flags, so an explicit false also counts as not
         * offered.
         */
        val willSave = textDocument("synchronization.willSave") { it.synchronization?.willSave }
        val didSave = textDocument("synchronization.didSave") { it.synchronization?.didSave }
        val completion = textDocument("completion") { it.completion }
        /**
         * Resolve features read a sub-object; its presence alone counts as support, whatever
         * properties it lists.
         */
        val completionResolve = textDocument("completion.completionItem.resolveSupport") { it.completion?.completionItem?.resolveSupport }
        val hover = textDocument("hover") { it.hover }
        val definition = textDocument("definition") { it.definition }
        val typeDefinition = textDocument("typeDefinition") { it.typeDefinition }
        val implementation = textDocument("implementation") { it.implementation }
        val references = textDocument("references") { it.references }
        val documentHighlight = textDocument("documentHighlight") { it.documentHighlight }
        val codeAction = textDocument("codeAction") { it.codeAction }
        val codeActionResolve = textDocument("codeAction.resolveSupport") { it.codeAction?.resolveSupport }
        /**
         * Yields a Boolean rather than an object: true only when the listed code action kinds
         * include organize imports. A list without that kind gives false, which `contains` treats
         * as not offered.
         */
        val optimizeImportsCodeAction = textDocument("codeAction.codeActionLiteralSupport.codeActionKind") {
            it.codeAction?.codeActionLiteralSupport?.codeActionKind?.valueSet?.contains(CodeActionKind.SourceOrganizeImports)
        }
        val documentLink = textDocument("documentLink") { it.documentLink }
        val documentColor = textDocument("colorProvider") { it.colorProvider }
        val formatting = textDocument("formatting") { it.formatting }
        val rangeFormatting = textDocument("rangeFormatting") { it.rangeFormatting }
        val onTypeFormatting = textDocument("onTypeFormatting") { it.onTypeFormatting }
        val rename = textDocument("rename") { it.rename }
        val prepareRename = textDocument("rename.prepareSupport") { it.rename?.prepareSupport }
        val linkedEditingRanges = textDocument("linkedEditingRange") { it.linkedEditingRange }
        val folding = textDocument("foldingRange") { it.foldingRange }
        val selectionRange = textDocument("selectionRange") { it.selectionRange }
        val callHierarchy = textDocument("callHierarchy") { it.callHierarchy }
        val typeHierarchy = textDocument("typeHierarchy") { it.typeHierarchy }
        val semanticTokens = textDocument("semanticTokens") { it.semanticTokens }
        val inlayHint = textDocument("inlayHint") { it.inlayHint }
        val inlayHintResolve = textDocument("inlayHint.resolveSupport") { it.inlayHint?.resolveSupport }
        /**
         * Reads the capability object for pull diagnostics.
         */
        val diagnostic = textDocument("diagnostic") { it.diagnostic }
    }

    object Workspace {
        /**
         * `workspaceFolders` is a Boolean flag in the client capabilities.
         */
        val workspaceFolders = workspace("workspaceFolders") { it.workspaceFolders }
        val symbol = workspace("symbol") { it.symbol }
        val symbolResolve = workspace("symbol.resolveSupport") { it.symbol?.resolveSupport }
        val didChangeWatchedFiles = workspace("didChangeWatchedFiles") { it.didChangeWatchedFiles }
        /**
         * The file-operation features read Boolean flags under `fileOperations`; a missing
         * `fileOperations` section gives null.
         */
        val willCreateFiles = workspace("fileOperations.willCreate") { it.fileOperations?.willCreate }
        val didCreateFiles = workspace("fileOperations.didCreate") { it.fileOperations?.didCreate }
        val willRenameFiles = workspace("fileOperations.willRename") { it.fileOperations?.willRename }
        val didRenameFiles = workspace("fileOperations.didRename") { it.fileOperations?.didRename }
        val willDeleteFiles = workspace("fileOperations.willDelete") { it.fileOperations?.willDelete }
        val didDeleteFiles = workspace("fileOperations.didDelete") { it.fileOperations?.didDelete }
    }

    object Window {
        /**
         * Built directly because the window section has no helper; `workDoneProgress` is a Boolean
         * flag.
         */
        val workDoneProgressCreate = ClientFeature("window.workDoneProgress") { it.window?.workDoneProgress }
    }
}
