package dev.ide.lsp.impl

import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * One running request with a partial result token: the partial results that the server reports for the
 * token arrive on [partialResults] while the request runs in [scope].
 */
internal class LanguageServerSession(
    private val scope: CoroutineScope,
    val partialResults: Channel<JsonArray>,
) {
    fun scope(): CoroutineScope = scope
}

/** Hands a partial result of the session's request to the session. */
internal suspend fun sendPartialResult(session: LanguageServerSession, array: JsonArray) {
    // Once the request has ended, the channel is closed and send throws.
    session.partialResults.send(array)
}

/** The server reported an empty partial result: the session receives an empty batch. */
internal suspend fun sendEmptyPartialResult(session: LanguageServerSession) {
    // An empty array is still a batch, so the receiver sees the report.
    session.partialResults.send(JsonArray())
}
