/*
 * Defines the client side of the protocol as suspend functions and bridges it to LSP4J's
 * LanguageClient, which expects futures and plain methods. Requests become futures run in the
 * given scope. Diagnostics and message notifications are launched on a one-at-a-time view of
 * Dispatchers.Default and serialized by a mutex, so they are handled in arrival order. Telemetry,
 * progress and trace calls go straight through on the caller's thread.
 */
package dev.j_a.ide.lsp.kotlin.services.adapters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.LanguageClient
import java.util.concurrent.CompletableFuture

/**
 * The client side of LSP with suspend functions; [toLanguageClient] adapts it to LSP4J's [LanguageClient].
 */
interface LanguageClientAdapter {
    suspend fun registerCapability(params: RegistrationParams)
    suspend fun unregisterCapability(params: UnregistrationParams)
    suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse
    /**
     * Not suspending: the bridge calls it directly on the thread LSP4J uses.
     */
    fun telemetryEvent(o: Any?)
    suspend fun publishDiagnostics(params: PublishDiagnosticsParams)
    suspend fun showMessage(params: MessageParams)
    suspend fun showMessageRequest(params: ShowMessageRequestParams): MessageActionItem?
    suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult
    suspend fun logMessage(params: MessageParams)
    suspend fun workspaceFolders(): List<WorkspaceFolder>
    suspend fun workspaceConfiguration(params: ConfigurationParams): List<Any>
    suspend fun createProgress(params: WorkDoneProgressCreateParams)
    fun notifyProgress(params: ProgressParams)
    fun logTrace(params: LogTraceParams)
    suspend fun refreshSemanticTokens()
    suspend fun refreshCodeLenses()
    suspend fun refreshInlayHints()
    suspend fun refreshInlineValues()
    suspend fun refreshWorkspaceDiagnostics()
}

/**
 * The LSP4J client that runs this adapter's functions in [scope]: requests as futures, notifications one
 * after the other in the order they arrive.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun LanguageClientAdapter.toLanguageClient(scope: CoroutineScope): LanguageClient {
    val adapter = this
    // At most one notification runs on this dispatcher at a time, and notifications start in
    // launch order.
    val notifications = Dispatchers.Default.limitedParallelism(1)
    // The dispatcher alone cannot keep the order once a notification suspends, because the next
    // one can start then. The mutex holds the others back until the running one finishes, and as a
    // fair lock it hands over to waiters in turn.
    val mutex = Mutex()
    // An exception thrown by block completes the returned future exceptionally.
    fun <T> request(block: suspend () -> T): CompletableFuture<T> = scope.future { block() }
    fun notification(block: suspend () -> Unit) {
        // Returns once the coroutine is launched; LSP4J's thread does not wait for the
        // notification to be handled.
        scope.launch(notifications) { mutex.withLock { block() } }
    }
    return object : LanguageClient {
        override fun applyEdit(params: ApplyWorkspaceEditParams) = request { adapter.applyEdit(params) }
        /**
         * LSP4J declares these requests as futures of Void, so the block answers null after the
         * adapter call returns.
         */
        override fun registerCapability(params: RegistrationParams) = request<Void?> { adapter.registerCapability(params); null }
        override fun unregisterCapability(params: UnregistrationParams) = request<Void?> { adapter.unregisterCapability(params); null }
        override fun telemetryEvent(o: Any?) = adapter.telemetryEvent(o)
        override fun publishDiagnostics(params: PublishDiagnosticsParams) = notification { adapter.publishDiagnostics(params) }
        override fun showMessage(params: MessageParams) = notification { adapter.showMessage(params) }
        override fun showMessageRequest(params: ShowMessageRequestParams) = request { adapter.showMessageRequest(params) }
        override fun showDocument(params: ShowDocumentParams) = request { adapter.showDocument(params) }
        override fun logMessage(params: MessageParams) = notification { adapter.logMessage(params) }
        override fun workspaceFolders() = request { adapter.workspaceFolders() }
        override fun configuration(params: ConfigurationParams) = request { adapter.workspaceConfiguration(params) }
        override fun createProgress(params: WorkDoneProgressCreateParams) = request<Void?> { adapter.createProgress(params); null }
        override fun notifyProgress(params: ProgressParams) = adapter.notifyProgress(params)
        override fun logTrace(params: LogTraceParams) = adapter.logTrace(params)
        override fun refreshSemanticTokens() = request<Void?> { adapter.refreshSemanticTokens(); null }
        override fun refreshCodeLenses() = request<Void?> { adapter.refreshCodeLenses(); null }
        override fun refreshInlayHints() = request<Void?> { adapter.refreshInlayHints(); null }
        override fun refreshInlineValues() = request<Void?> { adapter.refreshInlineValues(); null }
        override fun refreshDiagnostics() = request<Void?> { adapter.refreshWorkspaceDiagnostics(); null }
    }
}
