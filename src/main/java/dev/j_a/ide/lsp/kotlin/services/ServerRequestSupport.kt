package dev.j_a.ide.lsp.kotlin.services

import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

/**
 * Sends LSP4J requests and suspends until their answer arrives.
 */
interface ServerRequestSupport {
    /**
     * Sends the request that [request] makes with [params] and returns its answer. Cancelling the caller cancels
     * the request on the server.
     */
    suspend fun <R> request(params: Any?, request: (LanguageServer) -> CompletableFuture<out R>): R
}
