// Stand-in for IntelliJ's com.intellij.application.options.CodeStyle: the code style settings of a file.
package com.intellij.application.options

import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

object CodeStyle {
    @JvmStatic
    fun getSettings(file: PsiFile) = CodeStyleSettings()
}
