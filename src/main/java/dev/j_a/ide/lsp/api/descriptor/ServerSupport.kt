package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.diagnostic.Logger

/**
 * What the client keeps for a server of a descriptor: its log.
 */
open class ServerSupport(descriptor: LanguageServerDescriptor<*>) {
    /**
     * Category #lsp. plus the descriptor id, so each server logs separately.
     */
    open val logger: Logger = Logger.getInstance("#lsp.${descriptor.id}")
}
