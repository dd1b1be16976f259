// Stand-in for IntelliJ's com.intellij.codeInsight.folding.CodeFoldingSettings: which folds start collapsed.
package com.intellij.codeInsight.folding

class CodeFoldingSettings {
    /**
     * Fixed here; a user setting in IntelliJ.
     */
    val COLLAPSE_IMPORTS = true

    companion object {
        @JvmStatic
        fun getInstance() = CodeFoldingSettings()
    }
}
