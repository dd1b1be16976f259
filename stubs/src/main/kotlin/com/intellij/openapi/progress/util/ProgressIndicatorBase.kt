// Stand-in for IntelliJ's com.intellij.openapi.progress.util.ProgressIndicatorBase: a background progress
// that prints its title, details and fraction to standard output when it starts, stops and its details change.
package com.intellij.openapi.progress.util

open class ProgressIndicatorBase {
    var text: String? = null
    var text2: String? = null
        set(value) { field = value; if (isRunning) show() }
    var fraction: Double = 0.0
    var isIndeterminate: Boolean = true

    @Volatile
    var isRunning: Boolean = false
        private set

    @Volatile
    var isCanceled: Boolean = false
        private set

    fun start() {
        isRunning = true
        show()
    }

    fun stop() {
        isRunning = false
        println("[progress] ${text.orEmpty()}: done")
    }

    fun cancel() {
        // Only sets the flag; ProgressManager.checkCanceled here never sees it.
        isCanceled = true
    }

    private fun show() {
        val details = listOfNotNull(text2, if (isIndeterminate) null else "${(fraction * 100).toInt()}%").joinToString(" ")
        println("[progress] ${text.orEmpty()}${if (details.isEmpty()) "" else ": $details"}")
    }
}
