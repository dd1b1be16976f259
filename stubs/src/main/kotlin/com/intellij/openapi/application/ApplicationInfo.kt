// Stand-in for IntelliJ's com.intellij.openapi.application.ApplicationInfo: the host's name and build.
package com.intellij.openapi.application

/**
 * Name and build are fixed values, not the running IDE's.
 */
class ApplicationInfo private constructor() {
    val versionName: String = "IntelliJ Platform Stand-in"
    val build: BuildNumber = BuildNumber("253.1")

    class BuildNumber(val baselineVersion: String) {
        override fun toString(): String = baselineVersion
    }

    companion object {
        private val instance = ApplicationInfo()

        @JvmStatic
        fun getInstance(): ApplicationInfo = instance
    }
}
