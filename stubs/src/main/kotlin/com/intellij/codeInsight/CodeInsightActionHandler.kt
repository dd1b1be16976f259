// Stand-in for IntelliJ's com.intellij.codeInsight.CodeInsightActionHandler: an editor action (e.g. go to super).
package com.intellij.codeInsight

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface CodeInsightActionHandler {
    fun invoke(project: Project, editor: Editor, file: PsiFile)
}
