package dev.j_a.ide.lsp.api.command

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.ExecuteCommandParams

/** Runs commands on language servers. */
object LanguageServerCommand {
    /** Sends `workspace/executeCommand` to the server of [configuration] and returns its result. */
    suspend fun executeCommand(configuration: LanguageServerConfiguration<*>, params: ExecuteCommandParams): Any? =
        configuration.sendRequestAsync(params) { it.workspaceService.executeCommand(params) }
}
