// Stand-in for IntelliJ's com.intellij.lang.ASTNode: the syntax node of a PSI element.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ASTNode {
    PsiElement getPsi();

    default TextRange getTextRange() {
        return getPsi().getTextRange();
    }

    default String getText() {
        return getPsi().getText();
    }
}
