package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

/**
 * Hands [servers] to [manager] for processing.
 */
internal class ServerListRefresher(
    private val manager: LanguageServerManager2,
    private val servers: List<LanguageServerHolder<LanguageServer>>,
) {
    suspend fun run() {
        manager.processServers(servers)
    }
}
