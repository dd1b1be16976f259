// Stand-in for IntelliJ's com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider: finds the
// declarations of the type of an element, for "go to type declaration".
package com.intellij.codeInsight.navigation.actions

import com.intellij.psi.PsiElement

interface TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement>?
}
