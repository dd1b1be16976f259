// Stand-in for IntelliJ's com.intellij.psi.codeStyle.CodeStyleSettings: the IDE's default indent, four spaces.
package com.intellij.psi.codeStyle

import com.intellij.openapi.fileTypes.FileType

class CodeStyleSettings {
    fun useTabCharacter(fileType: FileType): Boolean = false
    fun getTabSize(fileType: FileType): Int = 4
}
