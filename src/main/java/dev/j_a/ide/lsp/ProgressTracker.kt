/*
 * Mirrors a server's work-done progress as IDE progress indicators keyed by token. A token must be
 * created first. begin moves it from the created set to the running map with a new indicator,
 * report updates it, and end removes and stops it. Calls out of this order are logged and ignored.
 * A user's cancel reaches the server through onCancel only while the latest state is cancellable,
 * and stopAll drops every token.
 */
package dev.j_a.ide.lsp

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows the work-done progress that a server reports (`window/workDoneProgress/create`, then `$/progress`
 * begin, report and end) as background progress of [project]. Cancelling a cancellable progress calls [onCancel].
 */
internal class ProgressTracker(
    private val project: Project,
    private val onCancel: (Either<String, Int>) -> Unit,
) {
    /**
     * Volatile because reports and user cancellation may come from different threads.
     */
    private class Progress(val indicator: ProgressIndicatorBase, @Volatile var cancellable: Boolean)

    private val created: MutableSet<Either<String, Int>> = ConcurrentHashMap.newKeySet()
    private val running = ConcurrentHashMap<Either<String, Int>, Progress>()

    fun createToken(token: Either<String, Int>) {
        created += token
    }

    fun begin(token: Either<String, Int>, title: String, message: String?, cancellable: Boolean, percentage: Int?) {
        // remove both checks and consumes the token, so a second begin for the same token is
        // rejected.
        if (!created.remove(token)) {
            log.warn("Progress begins for a token that was not created: $token")
            return
        }
        val progress = Progress(ProgressIndicatorBase(), cancellable)
        progress.indicator.text = title
        update(progress, message, percentage)
        // Stored before start, so a report right after begin finds the progress.
        running[token] = progress
        progress.indicator.start()
    }

    fun report(token: Either<String, Int>, message: String?, cancellable: Boolean, percentage: Int?) {
        val progress = running[token] ?: return log.warn("Progress report for an unknown token: $token")
        // The latest report decides whether a user's cancel is passed to the server.
        progress.cancellable = cancellable
        update(progress, message, percentage)
    }

    fun end(token: Either<String, Int>, message: String?) {
        val progress = running.remove(token) ?: return log.warn("Progress end for an unknown token: $token")
        message?.let { progress.indicator.text2 = it }
        progress.indicator.stop()
    }

    /** The user cancels the progress of [token]: only a cancellable one is cancelled on the server. */
    fun cancel(token: Either<String, Int>) {
        val progress = running[token] ?: return
        if (!progress.cancellable) return
        progress.indicator.cancel()
        onCancel(token)
    }

    /** Ends every progress, e.g. when the server stops. */
    fun stopAll() {
        created.clear()
        // Iterates over a copy of the keys; remove returns null for a token ended meanwhile.
        running.keys.toList().forEach { token -> running.remove(token)?.indicator?.stop() }
    }

    private fun update(progress: Progress, message: String?, percentage: Int?) {
        if (percentage != null) {
            progress.indicator.isIndeterminate = false
            // e.g. 40 gives fraction 0.4. Any percentage makes the indicator determinate, and a
            // null percentage leaves it as it was.
            progress.indicator.fraction = percentage / 100.0
        }
        message?.let { progress.indicator.text2 = it }
    }

    private companion object {
        val log = Logger.getInstance(ProgressTracker::class.java)
    }
}
