package dev.ide.lsp.impl

/**
 * Starts [server] through [manager], passing the server's descriptor and [index].
 */
internal class ServerStartJob(
    private val manager: LanguageServerManager2,
    private val server: ServerConfig,
    private val index: Int,
) {
    suspend fun run() {
        manager.startServer(server, server.descriptor, index)
    }
}
