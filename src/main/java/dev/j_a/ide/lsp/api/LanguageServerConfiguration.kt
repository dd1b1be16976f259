package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.services.LanguageServer

/**
 * A running language server as the features see it.
 */
interface LanguageServerConfiguration<out S : LanguageServer> {
    /**
     * Holds the start's generation, so it does not match a configuration of another start of the
     * same descriptor.
     */
    val id: LanguageServerConfigurationId
    val project: Project
    val descriptor: LanguageServerDescriptor<S>
    /**
     * Requests through this suspend instead of returning futures.
     */
    val server: SuspendingIdeLanguageServer

    /** How the server counts the characters of a position, as agreed at `initialize`. */
    val positionEncoding: PositionEncoding
    /**
     * Null when the server reported no info at initialize.
     */
    val serverInfo: ServerInfo?
    val logger: Logger

    /**
     * Whether the client offers [clientFeature] (none to check when null) and the server offers
     * [serverFeature] for [file] (for the workspace when null), statically or by a registration.
     */
    fun isSupported(file: VirtualFile?, serverFeature: ServerFeature<*>, clientFeature: ClientFeature<*>?): Boolean =
        getValueIfSupported(file, serverFeature, clientFeature) != null

    /** The server's options for [serverFeature] when [isSupported], else null. */
    fun <T : Any> getValueIfSupported(file: VirtualFile?, serverFeature: ServerFeature<T>, clientFeature: ClientFeature<*>?): T?

    /** Runs [request] with the server and returns its value. */
    suspend fun <T> sendRequestAsync(request: suspend (SuspendingIdeLanguageServer) -> T): T

    /** Sends a raw LSP4J request with [params] and returns its value. */
    suspend fun <T> sendRequestAsync(params: Any, request: (LanguageServer) -> java.util.concurrent.CompletableFuture<T>): T

    /** Starts [request] with the server without waiting for it. */
    fun sendRequest(request: suspend (SuspendingIdeLanguageServer) -> Unit)
}
