// Stand-in for IntelliJ's documentation API (com.intellij.platform.backend.documentation): targets give HTML.
package com.intellij.platform.backend.documentation

import com.intellij.psi.PsiFile

sealed interface DocumentationResult {
    /**
     * Holds only HTML, whereas IntelliJ's Documentation also carries an anchor and an external
     * URL.
     */
    class Documentation(val html: String) : DocumentationResult
    class AsyncDocumentation(val supplier: suspend () -> Documentation?) : DocumentationResult

    companion object {
        fun documentation(html: String) = Documentation(html)
        fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
    }
}

interface DocumentationTarget {
    fun computeDocumentation(): DocumentationResult?
}

interface DocumentationTargetProvider {
    fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget>
}
