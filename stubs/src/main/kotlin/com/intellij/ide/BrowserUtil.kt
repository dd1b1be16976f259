// Stand-in for IntelliJ's com.intellij.ide.BrowserUtil: prints the address it would open in the browser.
package com.intellij.ide

object BrowserUtil {
    @JvmStatic
    fun browse(url: String) {
        println("[browser] $url")
    }
}
