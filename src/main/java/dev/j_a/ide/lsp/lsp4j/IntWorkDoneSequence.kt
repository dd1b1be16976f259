package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out the integer work-done and partial-result tokens of a client's requests, each one once.
 */
class IntWorkDoneSequence {
    private val last = AtomicInteger()

    /**
     * Starts at 1. incrementAndGet wraps past Int.MAX_VALUE to negative numbers.
     */
    fun next(): Either<String, Int> = Either.forRight(last.incrementAndGet())
}
