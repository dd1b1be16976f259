// Stand-in for IntelliJ's com.intellij.openapi.progress.ProgressManager and runBlockingCancellable.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

object ProgressManager {
    @JvmStatic
    fun checkCanceled() {
        // Only thread interruption cancels here, unlike IntelliJ, which checks the current
        // indicator or job.
        if (Thread.currentThread().isInterrupted) throw ProcessCanceledException()
    }
}

class ProcessCanceledException : RuntimeException()

/** Runs [action] to completion, blocking the calling thread. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
