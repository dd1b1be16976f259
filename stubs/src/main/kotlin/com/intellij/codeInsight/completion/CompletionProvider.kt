// Stand-in for IntelliJ's completion API (com.intellij.codeInsight.completion); results are kept in the order added.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext

/**
 * Only records what a provider does: the added elements and any stop or restart request stay in
 * the result set, and no lookup is shown.
 */
abstract class CompletionProvider<V : CompletionParameters> {
    abstract fun addCompletions(parameters: V, context: ProcessingContext, result: CompletionResultSet)
}

class CompletionParameters(val editor: Editor, val originalFile: PsiFile, val offset: Int, val isAutoPopup: Boolean = false)

class CompletionResultSet {
    val elements = mutableListOf<LookupElement>()
    var isStopped = false
    var restartOnPrefixChange = false

    fun addElement(element: LookupElement) = elements.add(element)
    fun stopHere() { isStopped = true }
    fun restartCompletionOnAnyPrefixChange() { restartOnPrefixChange = true }
    fun startBatch() {}
    fun endBatch() {}
}

class PrioritizedLookupElement(val delegate: LookupElement, val priority: Double) : LookupElement(delegate.`object`) {
    companion object {
        fun withPriority(element: LookupElement, priority: Double): LookupElement = PrioritizedLookupElement(element, priority)
    }
}

object BaseCompletionService {
    val FORBID_WORD_COMPLETION = Key.create<Boolean>("FORBID_WORD_COMPLETION")
}

object CodeCompletionHandlerBase {
    val DIRECT_INSERTION = Key.create<Boolean>("DIRECT_INSERTION")
}
