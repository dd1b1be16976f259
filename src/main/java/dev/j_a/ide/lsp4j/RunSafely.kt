package dev.j_a.ide.lsp4j

/**
 * Names the log of failures that the client logs instead of propagating.
 */
object RunSafely
