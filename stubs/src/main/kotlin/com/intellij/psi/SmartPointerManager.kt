// Stand-in for IntelliJ's com.intellij.psi.SmartPointerManager and SmartPsiElementPointer: valid elements only.
package com.intellij.psi

import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

/**
 * Keeps the first element and range, whereas IntelliJ's smart pointers follow edits.
 */
class SmartPsiElementPointer<E : PsiElement>(private val element: E, private val textRange: TextRange) : Pointer<E> {
    val project: Project get() = element.project
    val range: TextRange? get() = textRange.takeIf { element.isValid }
    override fun dereference(): E? = element.takeIf { it.isValid }
}

object SmartPointerManager {
    fun getInstance(project: Project) = this
    fun <E : PsiElement> createPointer(element: E) = SmartPsiElementPointer(element, element.textRange)
    fun createSmartPsiFileRangePointer(file: PsiFile, range: TextRange) = SmartPsiElementPointer(file, range)
}
