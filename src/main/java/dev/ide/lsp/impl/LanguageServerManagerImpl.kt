/*
 * Tracks the running language servers of one project. startServers launches one ServerStartJob per
 * descriptor in parallel and waits for all of them. A holder joins the list only after its start
 * succeeded, and the editor's open files are then opened on it. Restart stops the current servers
 * and starts new holders from their descriptors.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.features.documentSynchronization.DocumentSyncListener
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The project's language servers: starts one for each descriptor it is given, stops and restarts them.
 */
internal class LanguageServerManagerImpl(private val project: Project) : LanguageServerManager {
    private val servers = CopyOnWriteArrayList<LanguageServerHolder<LanguageServer>>()
    /**
     * Each new holder gets the next number, including holders created by a restart.
     */
    private val generations = AtomicInteger()

    override suspend fun startServers(descriptors: List<LanguageServerDescriptor<*>>) = coroutineScope {
        descriptors.forEachIndexed { index, descriptor ->
            launch { ServerStartJob(this@LanguageServerManagerImpl, LanguageServerHolder(project, descriptor, generations.incrementAndGet()), index).run() }
        }
    }

    suspend fun startServer(server: LanguageServerHolder<LanguageServer>, descriptor: LanguageServerDescriptor<*>, index: Int) {
        try {
            server.start()
            // Added only after start() returned, so serverConfigurations lists no half-started
            // server. A failed start is logged and leaves the list unchanged.
            servers += server
            FileEditorManager.getInstance(project).openFiles.forEach { DocumentSyncListener.open(listOf(server), it) }
        } catch (e: Exception) {
            descriptor.serverSupport.logger.error("Server ${descriptor.name} (#$index) failed to start", e)
        }
    }

    override suspend fun stopServers() {
        ServerListShutdown(this, servers.toList()).run()
    }

    override suspend fun restartServers() {
        // A snapshot, so descriptors of exactly the stopped servers are restarted.
        val running = servers.toList()
        ServerListShutdown(this, running).run()
        startServers(running.map { it.descriptor })
    }

    /** Stops [servers], which then no longer count as running. */
    suspend fun stop(servers: List<LanguageServerHolder<LanguageServer>>) {
        // Removed before stopping, so features stop seeing these servers while their shutdown
        // runs.
        this.servers.removeAll(servers.toSet())
        servers.forEach { it.stop() }
    }

    override fun serverConfigurations(): Collection<LanguageServerConfiguration<*>> = servers.toList()
}
