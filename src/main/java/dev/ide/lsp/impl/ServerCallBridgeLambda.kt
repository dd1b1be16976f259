package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import kotlinx.coroutines.CoroutineScope

/**
 * Hands the outer [SuspendingIdeLanguageServer] to the supplied block and
 * returns the block's value.
 */
internal class ServerCallBridgeLambda(
    private val block: suspend (SuspendingIdeLanguageServer) -> Any?,
    private val outer: LanguageServerHolder<*>,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return block.invoke(outer.server)
    }
}
