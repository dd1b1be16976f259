// Stand-in for IntelliJ's com.intellij.model.psi.ImplicitReferenceProvider and PsiSymbolReference.
package com.intellij.model.psi

import com.intellij.model.Symbol
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface ImplicitReferenceProvider {
    fun getImplicitReference(element: PsiElement, offsetInElement: Int): PsiSymbolReference?
}

interface PsiSymbolReference {
    fun getElement(): PsiElement
    fun getRangeInElement(): TextRange
    fun resolveReference(): Collection<Symbol>
}
