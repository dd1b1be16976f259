/*
 * Owns one language server of a project. start() launches the process, connects an LSP4J launcher
 * over its streams and sends initialize. It records capabilities, position encoding and server
 * info, then sends initialized. stop() shuts the server down and cancels the holder's coroutines.
 * In between, features read capabilities through getValueIfSupported and call the server through
 * the sendRequest methods. A request whose params carry a partial result token registers a session
 * under that token while it runs.
 */
package dev.ide.lsp.impl

import com.google.gson.JsonArray
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import dev.j_a.ide.lsp.kotlin.services.adapters.toLanguageClient
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.nio.file.FileSystems
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * A language server of [descriptor] for [project]: created to be started, then running, as the features
 * see it through [LanguageServerConfiguration]. Holds its process, its connection, its client and the
 * partial-result sessions of its requests.
 */
internal class LanguageServerHolder<S : LanguageServer>(
    override val project: Project,
    override val descriptor: LanguageServerDescriptor<S>,
    generation: Int,
) : LanguageServerConfiguration<S> {
    /**
     * The manager passes a new generation for every holder, so a restarted server from the same
     * descriptor gets a different id.
     */
    override val id = LanguageServerConfigurationId(descriptor.id, generation)
    override val logger: Logger get() = descriptor.serverSupport.logger

    /**
     * SupervisorJob keeps one failed fire-and-forget request from cancelling the others; stop()
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Concurrent because requests on different coroutines add and remove their sessions at the
     * same time.
     */
    val sessions: MutableMap<Either<String, Int>, LanguageServerSession> = ConcurrentHashMap()

    private val clientCapabilities: ClientCapabilities = ClientCapabilitiesFactory.createClientCapabilities()
    /**
     * Reading process, client or server before start() has assigned them throws.
     */
    private lateinit var process: Process
    lateinit var client: LanguageClientImpl
        private set
    override lateinit var server: SuspendingLanguageServer<S>
        private set
    /**
     * Stays UTF-16 until the initialize result says otherwise.
     */
    override var positionEncoding: PositionEncoding = PositionEncoding.UTF16
        private set
    override var serverInfo: ServerInfo? = null
        private set

    fun scope(): CoroutineScope = scope

    /** Starts the server process, connects it and initializes the server. */
    suspend fun start() {
        process = descriptor.startServerProcess(project)
        client = LanguageClientImpl(project, descriptor, IntWorkDoneSequence(), clientCapabilities)
        client.setServer(this)
        val launcher = Launcher.Builder<S>()
            .setLocalService(client.toLanguageClient(scope))
            .setRemoteInterface(descriptor.serverInterface)
            .setInput(process.inputStream)
            .setOutput(process.outputStream)
            .create()
        launcher.startListening()
        server = SuspendingLanguageServer(launcher.remoteProxy)
        val roots = descriptor.workspaceFolders.findWorkspaceFolders(project)
        // initialize is the first request on the connection. Capabilities are stored before
        // setConfiguration and initialized, so features see them as soon as the server counts as
        // initialized.
        val result = server.initialize(createInitializeParams(clientCapabilities, roots))
        client.getServerCapabilities().serverCapabilities = result.capabilities
        positionEncoding = PositionEncoding.of(result.capabilities.positionEncoding)
        serverInfo = result.serverInfo
        client.setConfiguration(this)
        server.initialized(InitializedParams())
    }

    /** Asks the server to shut down and exit, and ends its process. */
    suspend fun stop() {
        try {
            // shutdown gets at most 5 seconds; on timeout exit is still sent. An exception from
            // either is only logged, so the process cleanup below still runs.
            withTimeoutOrNull(5000) { server.shutdown() }
            server.exit()
        } catch (e: Exception) {
            logger.warn("Server ${descriptor.name} did not shut down cleanly", e)
        }
        // The process gets 5 more seconds to end by itself before it is destroyed.
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroy()
        client.stopProgress()
        scope.cancel()
    }

    override fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature<*>?): T? {
        // Null when the client did not announce clientFeature or the descriptor does not handle
        // file. A null file skips both the descriptor and the document-selector checks.
        if (clientFeature != null && clientFeature !in clientCapabilities) return null
        if (file != null && !descriptor.isSupported(file)) return null
        return client.getServerCapabilities().getOptions(serverFeature) { selector ->
            file == null || selector.any { matches(it, file) }
        }
    }

    private fun matches(filter: DocumentFilter, file: VirtualFile): Boolean =
        (filter.language == null || filter.language == descriptor.getLanguageId(file)) &&
            (filter.scheme == null || filter.scheme == "file") &&
            (filter.pattern == null || FileSystems.getDefault().getPathMatcher("glob:${filter.pattern}").matches(Paths.get(file.path)))

    /**
     * Runs in a child scope, so the caller waits for the request and cancelling the caller cancels
     * it.
     */
    override suspend fun <T> sendRequestAsync(request: suspend (SuspendingIdeLanguageServer) -> T): T = coroutineScope {
        @Suppress("UNCHECKED_CAST")
        ServerCallBridgeLambda(request, this@LanguageServerHolder).invoke(this) as T
    }

    override suspend fun <T> sendRequestAsync(params: Any, request: (LanguageServer) -> CompletableFuture<T>): T = coroutineScope {
        // No token when params do not take partial results or leave the token unset; the plain
        // bridge is then used.
        val token = (params as? PartialResultParams)?.partialResultToken
        @Suppress("UNCHECKED_CAST")
        if (token == null) {
            ServerRequestBridgeLambda(this@LanguageServerHolder, params, request).invoke(this) as T
        } else {
            // Unlimited capacity, so sending a partial result never suspends the sender.
            val channel = Channel<JsonArray>(Channel.UNLIMITED)
            sessions[token] = LanguageServerSession(this, channel)
            try {
                var result: Any? = null
                // The lambda stores the final response in result while PartialResultSender runs
                // it; the cast to T happens only after the run.
                PartialResultSender({ result = ServerRequestBridgeLambda(this@LanguageServerHolder, it, request).invoke(this) }, params, channel).run()
                result as T
            } finally {
                // Removed and closed even on failure or cancellation, so later partial results for
                // the token find no session.
                sessions.remove(token)
                channel.close()
            }
        }
    }

    override fun sendRequest(request: suspend (SuspendingIdeLanguageServer) -> Unit) {
        // Returns at once; a failure ends only this child of the supervisor scope.
        scope.launch { ServerCallLambda(request, this@LanguageServerHolder).invoke(this) }
    }

    override fun toString(): String = "${descriptor.name} ($id)"
}
