// Stand-in for IntelliJ's com.intellij.openapi.application.ApplicationManager.
package com.intellij.openapi.application

object ApplicationManager {
    /**
     * Created on first use here, while IntelliJ sets the application at startup.
     */
    private val application = Application()

    @JvmStatic
    fun getApplication(): Application = application
}
