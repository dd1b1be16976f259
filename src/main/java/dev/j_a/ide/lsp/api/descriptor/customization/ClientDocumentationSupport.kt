package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How documentation behaves for a server.
 */
open class ClientDocumentationSupport {
    /** The offset that hover asks about for the element at [startOffset]..[endOffset]: its start by default. */
    open fun getDocumentationTargetRequestOffset(startOffset: Int, endOffset: Int): Int = startOffset
}
