// Stand-in for IntelliJ's com.intellij.lang.annotation.ExternalAnnotator: an annotator pass that the host runs
// (collect on the EDT, annotate in the background, apply).
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class ExternalAnnotator<I, R> {
    public abstract I collectInformation(PsiFile file, Editor editor, boolean hasErrors);

    public abstract R doAnnotate(I collectedInfo);

    public abstract void apply(PsiFile file, R annotationResult, AnnotationHolder holder);
}
