package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.ClientCapabilities

/**
 * A capability of the client, read from its [ClientCapabilities].
 *
 * @param name the capability's path in the client capabilities, for messages
 * @param value reads the capability; `null` or `false` means the client does not offer it
 */
class ClientFeature<T>(val name: String, private val value: (ClientCapabilities) -> T?) {
    /**
     * Returns whatever the reader gives; use contains to treat a Boolean false as not offered too.
     */
    fun valueOf(capabilities: ClientCapabilities): T? = value(capabilities)

    /**
     * Messages name the feature by its capability path, e.g. textDocument.hover.
     */
    override fun toString(): String = name
}

/** Whether the client offers [feature]. */
operator fun ClientCapabilities.contains(feature: ClientFeature<*>): Boolean =
    feature.valueOf(this).let { it != null && it != false }
