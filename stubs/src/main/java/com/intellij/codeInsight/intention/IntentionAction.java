// Stand-in for IntelliJ's com.intellij.codeInsight.intention.IntentionAction: an action at the caret (e.g. a quick
// fix) that the host lists by its text and invokes on the EDT.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
    String getText();

    void invoke(Project project, Editor editor, PsiFile file);
}
