// Stand-in for IntelliJ's com.intellij.openapi.application.ReadAction and ReadActionProcessor.
package com.intellij.openapi.application

import com.intellij.util.Processor

object ReadAction {
    @JvmStatic
    fun <T> compute(computation: () -> T): T = ApplicationManager.getApplication().runReadAction(computation)
}

object ReadActionProcessor {
    /** Runs [processor] in a read action. */
    @JvmStatic
    fun <T> wrapInReadAction(processor: Processor<in T>) = Processor<T> { ReadAction.compute { processor.process(it) } }
}
