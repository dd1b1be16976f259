package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

/**
 * Starts, stops and finds the language servers of a project.
 */
interface LanguageServerManager {
    /** Starts a server for each of [descriptors] and waits until they are initialized. */
    suspend fun startServers(descriptors: List<LanguageServerDescriptor<*>>)

    /** Stops every running server. */
    suspend fun stopServers()

    /** Stops every running server and starts it again. */
    suspend fun restartServers()

    fun serverConfigurations(): Collection<LanguageServerConfiguration<*>>

    fun findServerConfigurations(filter: (LanguageServerConfiguration<*>) -> Boolean): Collection<LanguageServerConfiguration<*>> =
        serverConfigurations().filter(filter)

    /**
     * Equal ids need the same descriptor id and generation, so an id of an earlier generation
     * finds nothing.
     */
    fun findServerConfiguration(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? =
        serverConfigurations().firstOrNull { it.id == id }

    companion object {
        /**
         * Lets Java callers write LanguageServerManager.getInstance(project).
         */
        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager = project.getService(LanguageServerManager::class.java)
    }
}
