package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.*

/**
 * The server features that the client uses, each with the method under which a server registers it.
 */
object ServerFeatures {
    private inline fun <reified T : Any> feature(method: String, noinline accepts: (T) -> Boolean = { true }, noinline value: (ServerCapabilities) -> Any?) =
        ServerFeature(method, T::class.java, value, accepts)

    object TextDocument {
        /** Full or incremental document changes; the options carry the sync kind. */
        val didChange = feature<TextDocumentChangeRegistrationOptions>("textDocument/didChange", { it.syncKind != TextDocumentSyncKind.None }) { caps ->
            caps.textDocumentSync?.let { sync -> TextDocumentChangeRegistrationOptions(if (sync.isLeft) sync.left else sync.right.change ?: TextDocumentSyncKind.None) }
        }
        val didOpen = feature<TextDocumentRegistrationOptions>("textDocument/didOpen") { caps ->
            caps.textDocumentSync?.let { if (it.isLeft) it.left != TextDocumentSyncKind.None else it.right.openClose }
        }
        val willSave = feature<TextDocumentRegistrationOptions>("textDocument/willSave") { caps ->
            caps.textDocumentSync?.takeIf { it.isRight }?.right?.willSave
        }
        val didSave = feature<TextDocumentSaveRegistrationOptions>("textDocument/didSave") { caps ->
            caps.textDocumentSync?.takeIf { it.isRight }?.right?.save?.let { save ->
                if (save.isLeft) save.left else TextDocumentSaveRegistrationOptions(save.right.includeText)
            }
        }
        val completion = feature<CompletionRegistrationOptions>("textDocument/completion") { it.completionProvider }
        val completionResolve = feature<CompletionRegistrationOptions>("textDocument/completion", { it.resolveProvider == true }) { it.completionProvider }
        val hover = feature<HoverRegistrationOptions>("textDocument/hover") { it.hoverProvider }
        val definition = feature<DefinitionRegistrationOptions>("textDocument/definition") { it.definitionProvider }
        val typeDefinition = feature<TypeDefinitionRegistrationOptions>("textDocument/typeDefinition") { it.typeDefinitionProvider }
        val implementation = feature<ImplementationRegistrationOptions>("textDocument/implementation") { it.implementationProvider }
        val references = feature<ReferenceRegistrationOptions>("textDocument/references") { it.referencesProvider }
        val documentHighlight = feature<DocumentHighlightRegistrationOptions>("textDocument/documentHighlight") { it.documentHighlightProvider }
        val codeAction = feature<CodeActionRegistrationOptions>("textDocument/codeAction") { it.codeActionProvider }
        val codeActionResolve = feature<CodeActionRegistrationOptions>("textDocument/codeAction", { it.resolveProvider == true }) { it.codeActionProvider }
        val documentLink = feature<DocumentLinkRegistrationOptions>("textDocument/documentLink") { it.documentLinkProvider }
        val documentColor = feature<ColorProviderOptions>("textDocument/documentColor") { it.colorProvider }
        val formatting = feature<DocumentFormattingRegistrationOptions>("textDocument/formatting") { it.documentFormattingProvider }
        val rangeFormatting = feature<DocumentRangeFormattingRegistrationOptions>("textDocument/rangeFormatting") { it.documentRangeFormattingProvider }
        val onTypeFormatting = feature<DocumentOnTypeFormattingRegistrationOptions>("textDocument/onTypeFormatting") { it.documentOnTypeFormattingProvider }
        val rename = feature<RenameOptions>("textDocument/rename") { it.renameProvider }
        val prepareRename = feature<RenameOptions>("textDocument/rename", { it.prepareProvider == true }) { it.renameProvider }
        val linkedEditingRange = feature<LinkedEditingRangeRegistrationOptions>("textDocument/linkedEditingRange") { it.linkedEditingRangeProvider }
        val folding = feature<FoldingRangeProviderOptions>("textDocument/foldingRange") { it.foldingRangeProvider }
        val selectionRange = feature<SelectionRangeRegistrationOptions>("textDocument/selectionRange") { it.selectionRangeProvider }
        val callHierarchy = feature<CallHierarchyRegistrationOptions>("textDocument/prepareCallHierarchy") { it.callHierarchyProvider }
        val typeHierarchy = feature<TypeHierarchyRegistrationOptions>("textDocument/prepareTypeHierarchy") { it.typeHierarchyProvider }
        val semanticTokens = feature<SemanticTokensWithRegistrationOptions>("textDocument/semanticTokens") { it.semanticTokensProvider }
        val inlayHint = feature<InlayHintRegistrationOptions>("textDocument/inlayHint") { it.inlayHintProvider }
        val inlayHintResolve = feature<InlayHintRegistrationOptions>("textDocument/inlayHint", { it.resolveProvider == true }) { it.inlayHintProvider }
        val diagnostic = feature<DiagnosticRegistrationOptions>("textDocument/diagnostic") { it.diagnosticProvider }
    }

    object Workspace {
        val symbol = feature<WorkspaceSymbolRegistrationOptions>("workspace/symbol") { it.workspaceSymbolProvider }
        val symbolResolve = feature<WorkspaceSymbolRegistrationOptions>("workspace/symbol", { it.resolveProvider == true }) { it.workspaceSymbolProvider }
        val didChangeWatchedFiles = feature<DidChangeWatchedFilesRegistrationOptions>("workspace/didChangeWatchedFiles") { null }
        val workspaceFolders = feature<WorkspaceFoldersOptions>("workspace/didChangeWorkspaceFolders", { it.supported == true }) { it.workspace?.workspaceFolders }
        val diagnostic = feature<DiagnosticRegistrationOptions>("textDocument/diagnostic", { it.isWorkspaceDiagnostics }) { it.diagnosticProvider }
        val willCreateFiles = feature<FileOperationOptions>("workspace/willCreateFiles") { it.workspace?.fileOperations?.willCreate }
        val didCreateFiles = feature<FileOperationOptions>("workspace/didCreateFiles") { it.workspace?.fileOperations?.didCreate }
        val willRenameFiles = feature<FileOperationOptions>("workspace/willRenameFiles") { it.workspace?.fileOperations?.willRename }
        val didRenameFiles = feature<FileOperationOptions>("workspace/didRenameFiles") { it.workspace?.fileOperations?.didRename }
        val willDeleteFiles = feature<FileOperationOptions>("workspace/willDeleteFiles") { it.workspace?.fileOperations?.willDelete }
        val didDeleteFiles = feature<FileOperationOptions>("workspace/didDeleteFiles") { it.workspace?.fileOperations?.didDelete }
    }
}
