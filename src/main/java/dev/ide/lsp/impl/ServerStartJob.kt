package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

/**
 * Starts [server] through [manager], passing the server's descriptor and [index].
 */
internal class ServerStartJob(
    private val manager: LanguageServerManagerImpl,
    private val server: LanguageServerHolder<LanguageServer>,
    private val index: Int,
) {
    suspend fun run() {
        manager.startServer(server, server.descriptor, index)
    }
}
