// Stand-in for IntelliJ's com.intellij.platform.backend.presentation.TargetPresentation (and its builder).
package com.intellij.platform.backend.presentation

class TargetPresentation(val presentableText: String) {
    fun presentation() = this

    companion object {
        @JvmStatic
        fun builder(presentableText: String) = TargetPresentation(presentableText)
    }
}
