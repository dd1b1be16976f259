package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.*

/**
 * What a server offers: its static capabilities from `initialize`, and the registrations it made
 * through `client/registerCapability` since.
 */
interface ServerCapabilitiesStore {
    // The static capabilities from `initialize`; null while none are known.
    var serverCapabilities: ServerCapabilities?

    fun register(registration: Registration)

    // The unregistration names the id and method of the registration to drop.
    fun unregister(unregistration: Unregistration)

    /** The current registrations of [method]. */
    fun registrations(method: String): List<Registration>

    /**
     * The options under which the server offers [feature] for a document: its static options, or those of
     * a registration whose document selector [matches] the document. Null when it does not offer it.
     */
    fun <T : Any> getOptions(feature: ServerFeature<T>, matches: (List<DocumentFilter>) -> Boolean): T?

    /** Tells [listener] of each registration and unregistration from now on. */
    fun addListener(listener: Listener)

    // Both callbacks do nothing by default, so a listener overrides only the one it needs.
    interface Listener {
        fun registered(registration: Registration) {}
        fun unregistered(registration: Registration) {}
    }
}
