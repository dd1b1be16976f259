/*
 * Defines a message-bus topic for diagnostics pushed by servers, delivered in two phases so that a
 * listener can act in the second phase after every listener has handled the first. Both callbacks
 * do nothing by default, so an implementer overrides only the phase it needs.
 */
package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.PublishDiagnosticsParams

/**
 * Receives the diagnostics that servers push with `textDocument/publishDiagnostics`.
 */
interface LanguageServerPushDiagnosticsListener {
    fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {}

    /** Called after every listener received the diagnostics. */
    fun afterReceivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, params: PublishDiagnosticsParams) {}

    companion object {
        /**
         * A static field, so Java callers can subscribe through the message bus as well.
         */
        @JvmField
        val TOPIC: Topic<LanguageServerPushDiagnosticsListener> =
            Topic.create("language server push diagnostics", LanguageServerPushDiagnosticsListener::class.java)
    }
}
