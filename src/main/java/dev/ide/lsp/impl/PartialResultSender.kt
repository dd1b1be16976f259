package dev.ide.lsp.impl

import kotlinx.coroutines.channels.Channel
import org.eclipse.lsp4j.PartialResultParams

/**
 * Runs [block] with [params]. If it throws, [channel] is closed (without a cause)
 * and the exception is rethrown.
 */
internal class PartialResultSender(
    private val block: suspend (PartialResultParams) -> Unit,
    private val params: PartialResultParams,
    private val channel: Channel<*>,
) {
    suspend fun run() {
        try {
            block(params)
        } catch (t: Throwable) {
            channel.close()
            throw t
        }
    }
}
