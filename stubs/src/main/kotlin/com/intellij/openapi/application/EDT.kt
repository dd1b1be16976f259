// Stand-in for IntelliJ's Dispatchers.EDT (com.intellij.openapi.application): runs coroutines on the
// event dispatch thread of the stand-in's Application.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !ApplicationManager.getApplication().isDispatchThread

    override fun dispatch(context: CoroutineContext, block: Runnable) =
        ApplicationManager.getApplication().invokeLater(block)
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
    get() = EdtDispatcher
