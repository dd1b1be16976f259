// Stand-in for IntelliJ's com.intellij.usages.UsageTarget and UsageTargetProvider (the targets at the caret).
package com.intellij.usages

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface UsageTarget

interface UsageTargetProvider {
    fun getTargets(editor: Editor, file: PsiFile): Array<UsageTarget>?
}
