// Stand-in for IntelliJ's com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider: finds an element's type.
package com.intellij.codeInsight.navigation.actions

import com.intellij.psi.PsiElement

interface TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement>?
}
