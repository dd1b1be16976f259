/*
 * Builds one ServerFeature for each LSP capability the client checks. Each one pairs the method
 * name used by dynamic registration with a reader for the matching field of the static
 * ServerCapabilities. A reader returns a raw value (a boolean, an Either or an options object),
 * and ServerFeature converts it into the options class. An optional accepts predicate narrows a
 * feature, so a resolve variant shares its method and reader with its base feature. It is offered
 * only when the options set its resolve flag. Because of this, looking up registrations by
 * feature.method finds the same registrations for a feature and its resolve variant.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.*

/**
 * The server features that the client uses, each with the method under which a server registers it.
 */
object ServerFeatures {
    // The reified T gives the options class at the call site. accepts comes before value so
    // callers can pass the reader as a trailing lambda.
    private inline fun <reified T : Any> feature(method: String, noinline accepts: (T) -> Boolean = { true }, noinline value: (ServerCapabilities) -> Any?) =
        ServerFeature(method, T::class.java, value, accepts)

    // Adds the textDocument/ prefix, so td("hover") registers under textDocument/hover.
    private inline fun <reified T : Any> td(method: String, noinline accepts: (T) -> Boolean = { true }, noinline value: (ServerCapabilities) -> Any?) =
        feature("textDocument/$method", accepts, value)

    // Features tied to a document. Callers pass them, together with a file, to isSupported or
    // getValueIfSupported.
    object TextDocument {
        /** Full or incremental document changes; the options carry the sync kind. */
        val didChange = td<TextDocumentChangeRegistrationOptions>("didChange", { it.syncKind != TextDocumentSyncKind.None }) { caps ->
            caps.textDocumentSync?.let { sync -> TextDocumentChangeRegistrationOptions(if (sync.isLeft) sync.left else sync.right.change ?: TextDocumentSyncKind.None) }
        }
        // A bare sync kind means documents are opened unless the kind is None. The options form
        // uses its openClose flag instead, so a null flag reads as not offered.
        val didOpen = td<TextDocumentRegistrationOptions>("didOpen") { caps ->
            caps.textDocumentSync?.let { if (it.isLeft) it.left != TextDocumentSyncKind.None else it.right.openClose }
        }
        // willSave exists only in the options form of textDocumentSync. A bare sync kind yields
        // null, so this feature can then only come through registration.
        val willSave = td<TextDocumentRegistrationOptions>("willSave") { caps ->
            caps.textDocumentSync?.takeIf { it.isRight }?.right?.willSave
        }
        // save is itself an Either. A boolean on the left passes straight to convert, while
        // SaveOptions are rewrapped so that includeText reaches the didSave options.
        val didSave = td<TextDocumentSaveRegistrationOptions>("didSave") { caps ->
            caps.textDocumentSync?.takeIf { it.isRight }?.right?.save?.let { save ->
                if (save.isLeft) save.left else TextDocumentSaveRegistrationOptions(save.right.includeText)
            }
        }
        val completion = td<CompletionRegistrationOptions>("completion") { it.completionProvider }
        // Same method and reader as completion, but it accepts only options whose resolveProvider
        // is true. A null flag counts as not offered.
        val completionResolve = td<CompletionRegistrationOptions>("completion", { it.resolveProvider == true }) { it.completionProvider }
        val hover = td<HoverRegistrationOptions>("hover") { it.hoverProvider }
        val definition = td<DefinitionRegistrationOptions>("definition") { it.definitionProvider }
        val typeDefinition = td<TypeDefinitionRegistrationOptions>("typeDefinition") { it.typeDefinitionProvider }
        val implementation = td<ImplementationRegistrationOptions>("implementation") { it.implementationProvider }
        val references = td<ReferenceRegistrationOptions>("references") { it.referencesProvider }
        val documentHighlight = td<DocumentHighlightRegistrationOptions>("documentHighlight") { it.documentHighlightProvider }
        val codeAction = td<CodeActionRegistrationOptions>("codeAction") { it.codeActionProvider }
        // codeActionProvider may be a plain boolean. convert turns true into freshly built options
        // whose resolveProvider is unset, so a server that answers true never offers resolve.
        val codeActionResolve = td<CodeActionRegistrationOptions>("codeAction", { it.resolveProvider == true }) { it.codeActionProvider }
        val documentLink = td<DocumentLinkRegistrationOptions>("documentLink") { it.documentLinkProvider }
        // The registration method is textDocument/documentColor, while the static field it reads
        // is colorProvider.
        val documentColor = td<ColorProviderOptions>("documentColor") { it.colorProvider }
        val formatting = td<DocumentFormattingRegistrationOptions>("formatting") { it.documentFormattingProvider }
        val rangeFormatting = td<DocumentRangeFormattingRegistrationOptions>("rangeFormatting") { it.documentRangeFormattingProvider }
        val onTypeFormatting = td<DocumentOnTypeFormattingRegistrationOptions>("onTypeFormatting") { it.documentOnTypeFormattingProvider }
        val rename = td<RenameOptions>("rename") { it.renameProvider }
        // Shares textDocument/rename with rename. prepareProvider exists only in RenameOptions, so
        // renameProvider = true gives options without it, and prepare is then not offered.
        val prepareRename = td<RenameOptions>("rename", { it.prepareProvider == true }) { it.renameProvider }
        val linkedEditingRange = td<LinkedEditingRangeRegistrationOptions>("linkedEditingRange") { it.linkedEditingRangeProvider }
        // The method is foldingRange, not the property name folding.
        val folding = td<FoldingRangeProviderOptions>("foldingRange") { it.foldingRangeProvider }
        val selectionRange = td<SelectionRangeRegistrationOptions>("selectionRange") { it.selectionRangeProvider }
        // Call hierarchy registers under prepareCallHierarchy, which is the first request of that
        // feature.
        val callHierarchy = td<CallHierarchyRegistrationOptions>("prepareCallHierarchy") { it.callHierarchyProvider }
        val typeHierarchy = td<TypeHierarchyRegistrationOptions>("prepareTypeHierarchy") { it.typeHierarchyProvider }
        val semanticTokens = td<SemanticTokensWithRegistrationOptions>("semanticTokens") { it.semanticTokensProvider }
        val inlayHint = td<InlayHintRegistrationOptions>("inlayHint") { it.inlayHintProvider }
        // Offered only when the inlay hint options set resolveProvider to true. A boolean true for
        // inlayHintProvider yields options without it.
        val inlayHintResolve = td<InlayHintRegistrationOptions>("inlayHint", { it.resolveProvider == true }) { it.inlayHintProvider }
        val diagnostic = td<DiagnosticRegistrationOptions>("diagnostic") { it.diagnosticProvider }
    }

    // Workspace features mostly use the full method names. diagnostic keeps the textDocument/
    // prefix by going through td.
    object Workspace {
        val symbol = feature<WorkspaceSymbolRegistrationOptions>("workspace/symbol") { it.workspaceSymbolProvider }
        val symbolResolve = feature<WorkspaceSymbolRegistrationOptions>("workspace/symbol", { it.resolveProvider == true }) { it.workspaceSymbolProvider }
        /**
         * There is no static capability for watched files, so the reader always returns null. The
         * feature is therefore offered only through registration.
         */
        val didChangeWatchedFiles = feature<DidChangeWatchedFilesRegistrationOptions>("workspace/didChangeWatchedFiles") { null }
        /**
         * accepts rejects workspaceFolders options whose supported flag is not true, even when the
         * server sends them.
         */
        val workspaceFolders = feature<WorkspaceFoldersOptions>("workspace/didChangeWorkspaceFolders", { it.supported == true }) { it.workspace?.workspaceFolders }
        /**
         * Shares textDocument/diagnostic with TextDocument.diagnostic, but it is accepted only
         * when the options set workspaceDiagnostics.
         */
        val diagnostic = td<DiagnosticRegistrationOptions>("diagnostic", { it.isWorkspaceDiagnostics }) { it.diagnosticProvider }
        /**
         * Each file operation reads its own field of workspace.fileOperations. A missing workspace
         * or fileOperations gives null, which means not offered statically.
         */
        val willCreateFiles = feature<FileOperationOptions>("workspace/willCreateFiles") { it.workspace?.fileOperations?.willCreate }
        val didCreateFiles = feature<FileOperationOptions>("workspace/didCreateFiles") { it.workspace?.fileOperations?.didCreate }
        val willRenameFiles = feature<FileOperationOptions>("workspace/willRenameFiles") { it.workspace?.fileOperations?.willRename }
        val didRenameFiles = feature<FileOperationOptions>("workspace/didRenameFiles") { it.workspace?.fileOperations?.didRename }
        val willDeleteFiles = feature<FileOperationOptions>("workspace/willDeleteFiles") { it.workspace?.fileOperations?.willDelete }
        val didDeleteFiles = feature<FileOperationOptions>("workspace/didDeleteFiles") { it.workspace?.fileOperations?.didDelete }
    }
}
