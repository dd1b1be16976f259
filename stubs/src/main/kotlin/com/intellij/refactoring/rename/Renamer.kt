// Stand-in for IntelliJ's com.intellij.refactoring.rename.Renamer: one way to rename what is at the caret.
package com.intellij.refactoring.rename

interface Renamer {
    fun getPresentableText(): String

    fun performRename()
}
