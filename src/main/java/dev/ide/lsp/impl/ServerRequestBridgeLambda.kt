package dev.ide.lsp.impl

import dev.j_a.ide.lsp.kotlin.services.ServerRequestSupport
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

/**
 * Sends a request through the outer server's [ServerRequestSupport.request],
 * handing the outer server's language server to the request function.
 */
internal class ServerRequestBridgeLambda(
    private val outer: LanguageServerHolder<*>,
    private val requestParams: Any,
    private val requestFunction: (LanguageServer) -> CompletableFuture<*>,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return outer.server.request(
            requestParams,
        ) { _ -> requestFunction.invoke(outer.server.languageServer) }
    }
}
