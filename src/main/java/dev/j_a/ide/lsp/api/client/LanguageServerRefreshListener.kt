package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Told when a server asks the client to refresh data it shows (`workspace/.../refresh`), or pushed new
 * diagnostics for a document.
 */
interface LanguageServerRefreshListener {
    /**
     * documentUri is null when the refresh concerns the whole workspace rather than one document.
     */
    fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, documentUri: DocumentUri?) {}

    /** Called after every listener was told of the refresh. */
    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, documentUri: DocumentUri?) {}

    /**
     * TextDocumentPushDiagnostics is the one reason that comes from pushed diagnostics rather than
     * a refresh request.
     */
    enum class EditorRefreshReason {
        SemanticTokens,
        CodeLenses,
        InlayHints,
        InlayValues,
        WorkspaceDiagnostics,
        TextDocumentPushDiagnostics,
    }

    companion object {
        @JvmField
        val TOPIC: Topic<LanguageServerRefreshListener> =
            Topic.create("language server refresh", LanguageServerRefreshListener::class.java)
    }
}
