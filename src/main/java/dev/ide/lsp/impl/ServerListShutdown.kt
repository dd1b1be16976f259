/*
 * Holds a fixed server list so a later suspend call can hand it to the manager's stop.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

/**
 * Has [manager] stop [servers].
 */
internal class ServerListShutdown(
    private val manager: LanguageServerManagerImpl,
    private val servers: List<LanguageServerHolder<LanguageServer>>,
) {
    suspend fun run() {
        // Passes the whole list in one call and returns when stop returns.
        manager.stop(servers)
    }
}
