// Stand-in for IntelliJ's com.intellij.psi.search.searches.DefinitionsScopedSearch: finds implementations.
package com.intellij.psi.search.searches

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope

object DefinitionsScopedSearch {
    class SearchParameters(val element: PsiElement, val scope: SearchScope = object : SearchScope() {
        override fun contains(file: VirtualFile) = true
    })
}
