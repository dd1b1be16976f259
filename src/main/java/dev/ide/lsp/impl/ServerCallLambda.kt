/*
 * Adapts a block taking the held language server into a suspending function of a coroutine scope.
 */
package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import kotlinx.coroutines.CoroutineScope

/**
 * Hands the outer [SuspendingIdeLanguageServer] to the supplied block.
 */
internal class ServerCallLambda(
    private val block: suspend (SuspendingIdeLanguageServer) -> Unit,
    private val outer: LanguageServerHolder<*>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope goes unused; outer.server is read each time this runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        block.invoke(outer.server)
    }
}
