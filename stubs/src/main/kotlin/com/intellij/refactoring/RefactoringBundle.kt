// Stand-in for IntelliJ's com.intellij.refactoring.RefactoringBundle: the refactorings' texts by key.
package com.intellij.refactoring

object RefactoringBundle {
    private val texts = mapOf("rename.title" to "Rename")

    @JvmStatic
    fun message(key: String): String = texts.getValue(key)
}
