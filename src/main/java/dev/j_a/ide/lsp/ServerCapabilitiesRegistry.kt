/*
 * Stores the capabilities from initialize and the registrations a server adds or removes at
 * runtime, and tells listeners of each change. getOptions answers a feature from the static
 * capabilities first. Otherwise it uses the first registration for the feature's method whose
 * document selector is absent or matches.
 */
package dev.j_a.ide.lsp

import com.google.gson.JsonElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import org.eclipse.lsp4j.*
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps a server's static capabilities and its dynamic registrations by id.
 */
internal class ServerCapabilitiesRegistry : ServerCapabilitiesStore {
    @Volatile
    override var serverCapabilities: ServerCapabilities? = null

    private val registrations = ConcurrentHashMap<String, Registration>()
    private val listeners = CopyOnWriteArrayList<ServerCapabilitiesStore.Listener>()

    override fun register(registration: Registration) {
        // A registration with a known id replaces the earlier one, and listeners are told again.
        registrations[registration.id] = registration
        listeners.forEach { it.registered(registration) }
    }

    override fun unregister(unregistration: Unregistration) {
        // Unknown ids are ignored without notifying anyone.
        val removed = registrations.remove(unregistration.id) ?: return
        listeners.forEach { it.unregistered(removed) }
    }

    override fun registrations(method: String): List<Registration> = registrations.values.filter { it.method == method }

    override fun <T : Any> getOptions(feature: ServerFeature<T>, matches: (List<DocumentFilter>) -> Boolean): T? {
        // Static options win even when registrations for the method exist.
        serverCapabilities?.let { feature.staticOptions(it) }?.let { return it }
        return registrations(feature.method).firstNotNullOfOrNull { registration ->
            val selector = documentSelector(registration.registerOptions)
            // A registration without a selector applies to every file.
            if (selector == null || matches(selector)) feature.registeredOptions(registration.registerOptions) else null
        }
    }

    override fun addListener(listener: ServerCapabilitiesStore.Listener) {
        listeners += listener
    }

    /** The document selector of registration options, or null when they have none. */
    private fun documentSelector(options: Any?): List<DocumentFilter>? {
        val json = options as? JsonElement ?: return null
        // Only a JSON object with an array documentSelector is parsed; anything else counts as
        // having no selector.
        if (!json.isJsonObject || json.asJsonObject.get("documentSelector")?.isJsonArray != true) return null
        return ServerFeature.gson.fromJson(json, TextDocumentRegistrationOptions::class.java).documentSelector
    }
}
