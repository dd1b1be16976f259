// Stand-in for IntelliJ's com.intellij.psi.PsiElement: an element of a file's flat PSI (a word or a gap).
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
    Project getProject();

    PsiFile getContainingFile();

    TextRange getTextRange();

    default int getTextOffset() {
        return getTextRange().getStartOffset();
    }

    String getText();

    default int getTextLength() {
        return getTextRange().getLength();
    }

    PsiElement getParent();

    PsiElement[] getChildren();

    boolean isValid();

    ASTNode getNode();

    default Language getLanguage() {
        return getContainingFile().getLanguage();
    }
}
