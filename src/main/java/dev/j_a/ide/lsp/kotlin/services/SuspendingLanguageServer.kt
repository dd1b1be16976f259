/*
 * Adapts an LSP4J server, whose requests return futures, to suspend functions. Each request builds
 * its future from the underlying service and awaits it, while notifications are forwarded directly
 * and return without waiting. The inner TextDocumentService and WorkspaceService group the calls
 * by protocol area and reach the server through getters at each call. Every suspend call goes
 * through request, which subclasses can override to handle all requests in one place.
 */
package dev.j_a.ide.lsp.kotlin.services

import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.LanguageServer
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

/**
 * Wraps an LSP4J [languageServer] with suspend functions over its futures. Requests are reached through
 * [textDocumentService] and [workspaceService], named as the features call them.
 */
open class SuspendingLanguageServer<S : LanguageServer?>(val languageServer: S) : ServerRequestSupport {
    /**
     * Any call made while languageServer is null throws a NullPointerException here.
     */
    private val server: LanguageServer get() = languageServer!!

    /**
     * params is not used by this implementation; the answer comes only from awaiting the future
     * that request builds. With kotlinx.coroutines' await, cancelling the calling coroutine also
     * cancels that future.
     */
    override suspend fun <R> request(params: Any?, request: (LanguageServer) -> CompletableFuture<out R>): R =
        request(server).await()

    val textDocumentService: TextDocumentService = TextDocumentService()
    val workspaceService: WorkspaceService = WorkspaceService()

    /**
     * initialize is an awaited request; initialized, exit and cancelProgress are notifications
     * forwarded without waiting for any answer.
     */
    suspend fun initialize(params: InitializeParams) = request(params) { it.initialize(params) }
    fun initialized(params: InitializedParams) = server.initialized(params)
    /**
     * shutdown takes no parameters, so null is passed as params.
     */
    suspend fun shutdown() = request(null) { it.shutdown() }
    fun exit() = server.exit()
    fun cancelProgress(params: WorkDoneProgressCancelParams) = server.cancelProgress(params)

    inner class TextDocumentService {
        private val service get() = server.textDocumentService

        // Document sync notifications, forwarded as they are, with nothing to await.
        fun didOpen(params: DidOpenTextDocumentParams) = service.didOpen(params)
        fun didChange(params: DidChangeTextDocumentParams) = service.didChange(params)
        fun didClose(params: DidCloseTextDocumentParams) = service.didClose(params)
        fun didSave(params: DidSaveTextDocumentParams) = service.didSave(params)
        fun willSave(params: WillSaveTextDocumentParams) = service.willSave(params)

        // Each request below passes its params, or the item it resolves, to request along with the
        // LSP4J call; the result is the value of the LSP4J future, which may be null where the
        // protocol allows a null answer.
        suspend fun completion(params: CompletionParams) = request(params) { service.completion(params) }
        suspend fun resolveCompletionItem(item: CompletionItem) = request(item) { service.resolveCompletionItem(item) }
        suspend fun hover(params: HoverParams) = request(params) { service.hover(params) }
        suspend fun definition(params: DefinitionParams) = request(params) { service.definition(params) }
        suspend fun typeDefinition(params: TypeDefinitionParams) = request(params) { service.typeDefinition(params) }
        suspend fun implementation(params: ImplementationParams) = request(params) { service.implementation(params) }
        suspend fun references(params: ReferenceParams) = request(params) { service.references(params) }
        suspend fun documentHighlight(params: DocumentHighlightParams) = request(params) { service.documentHighlight(params) }
        suspend fun documentSymbol(params: DocumentSymbolParams) = request(params) { service.documentSymbol(params) }
        // A null answer becomes an empty list, as in documentColor, foldingRange and
        // selectionRange, so callers need no null check.
        suspend fun codeAction(params: CodeActionParams): List<org.eclipse.lsp4j.jsonrpc.messages.Either<Command, CodeAction>> =
            request(params) { service.codeAction(params) } ?: emptyList()
        /** `codeAction/resolve` */
        suspend fun resolveCodeAction(action: CodeAction) = request(action) { service.resolveCodeAction(action) }
        suspend fun documentLink(params: DocumentLinkParams) = request(params) { service.documentLink(params) }
        suspend fun documentColor(params: DocumentColorParams): List<ColorInformation> =
            request(params) { service.documentColor(params) } ?: emptyList()
        suspend fun formatting(params: DocumentFormattingParams) = request(params) { service.formatting(params) }
        suspend fun rangeFormatting(params: DocumentRangeFormattingParams) = request(params) { service.rangeFormatting(params) }
        suspend fun onTypeFormatting(params: DocumentOnTypeFormattingParams) = request(params) { service.onTypeFormatting(params) }
        suspend fun rename(params: RenameParams) = request(params) { service.rename(params) }
        suspend fun prepareRename(params: PrepareRenameParams) = request(params) { service.prepareRename(params) }
        suspend fun linkedEditingRange(params: LinkedEditingRangeParams) = request(params) { service.linkedEditingRange(params) }
        suspend fun foldingRange(params: FoldingRangeRequestParams): List<FoldingRange> =
            request(params) { service.foldingRange(params) } ?: emptyList()
        suspend fun selectionRange(params: SelectionRangeParams): List<SelectionRange> =
            request(params) { service.selectionRange(params) } ?: emptyList()
        suspend fun prepareCallHierarchy(params: CallHierarchyPrepareParams) = request(params) { service.prepareCallHierarchy(params) }
        // Named without the callHierarchy prefix that the LSP4J methods carry.
        suspend fun incomingCalls(params: CallHierarchyIncomingCallsParams) = request(params) { service.callHierarchyIncomingCalls(params) }
        suspend fun outgoingCalls(params: CallHierarchyOutgoingCallsParams) = request(params) { service.callHierarchyOutgoingCalls(params) }
        suspend fun prepareTypeHierarchy(params: TypeHierarchyPrepareParams) = request(params) { service.prepareTypeHierarchy(params) }
        suspend fun typeHierarchySupertypes(params: TypeHierarchySupertypesParams) = request(params) { service.typeHierarchySupertypes(params) }
        suspend fun typeHierarchySubtypes(params: TypeHierarchySubtypesParams) = request(params) { service.typeHierarchySubtypes(params) }
        // Full and delta forms are separate requests; the delta form needs the result id of an
        // earlier answer.
        suspend fun semanticTokensFull(params: SemanticTokensParams) = request(params) { service.semanticTokensFull(params) }
        suspend fun semanticTokensFullDelta(params: SemanticTokensDeltaParams) = request(params) { service.semanticTokensFullDelta(params) }
        suspend fun inlayHint(params: InlayHintParams) = request(params) { service.inlayHint(params) }
        suspend fun resolveInlayHint(hint: InlayHint) = request(hint) { service.resolveInlayHint(hint) }
        suspend fun diagnostic(params: DocumentDiagnosticParams) = request(params) { service.diagnostic(params) }
    }

    inner class WorkspaceService {
        private val service get() = server.workspaceService

        /**
         * Workspace notifications, forwarded without waiting.
         */
        fun didChangeWatchedFiles(params: DidChangeWatchedFilesParams) = service.didChangeWatchedFiles(params)
        fun didChangeWorkspaceFolders(params: DidChangeWorkspaceFoldersParams) = service.didChangeWorkspaceFolders(params)
        fun didCreateFiles(params: CreateFilesParams) = service.didCreateFiles(params)
        fun didRenameFiles(params: RenameFilesParams) = service.didRenameFiles(params)
        fun didDeleteFiles(params: DeleteFilesParams) = service.didDeleteFiles(params)

        /**
         * The will* requests are awaited and return the server's workspace edit, if it sends one.
         */
        suspend fun willCreateFiles(params: CreateFilesParams) = request(params) { service.willCreateFiles(params) }
        suspend fun willRenameFiles(params: RenameFilesParams) = request(params) { service.willRenameFiles(params) }
        suspend fun willDeleteFiles(params: DeleteFilesParams) = request(params) { service.willDeleteFiles(params) }
        /**
         * Named workspaceDiagnostic to keep it apart from the document diagnostic request, though
         * both call an LSP4J method named diagnostic.
         */
        suspend fun workspaceDiagnostic(params: WorkspaceDiagnosticParams) = request(params) { service.diagnostic(params) }
        /**
         * The answer is LSP4J's Either of a SymbolInformation list or a WorkspaceSymbol list.
         */
        suspend fun workspaceSymbol(params: WorkspaceSymbolParams) = request(params) { service.symbol(params) }
        suspend fun resolveWorkspaceSymbol(symbol: WorkspaceSymbol) = request(symbol) { service.resolveWorkspaceSymbol(symbol) }
    }
}
