// Stand-in for IntelliJ's com.intellij.openapi.application.ReadAction.
package com.intellij.openapi.application

object ReadAction {
    @JvmStatic
    fun <T> compute(computation: () -> T): T = ApplicationManager.getApplication().runReadAction(computation)
}
