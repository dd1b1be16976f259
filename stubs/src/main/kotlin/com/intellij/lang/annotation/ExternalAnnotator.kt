// Stand-in for IntelliJ's com.intellij.lang.annotation.ExternalAnnotator, AnnotationHolder, AnnotationBuilder and
// HighlightSeverity: an annotator pass that the host runs (collect, annotate, apply); the holder keeps the annotations.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

abstract class ExternalAnnotator<I, R> {
    abstract fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): I?
    abstract fun doAnnotate(collectedInfo: I): R?
    abstract fun apply(file: PsiFile, annotationResult: R, holder: AnnotationHolder)
}

enum class HighlightSeverity { INFORMATION, WEAK_WARNING, WARNING, ERROR }

class AnnotationHolder {
    val annotations = mutableListOf<AnnotationBuilder>()

    fun newAnnotation(severity: HighlightSeverity, message: String) = AnnotationBuilder(this, severity, message)
}

class AnnotationBuilder(private val holder: AnnotationHolder, val severity: HighlightSeverity, val message: String) {
    var range = TextRange.EMPTY_RANGE
    val fixes = mutableListOf<IntentionAction>()

    fun range(range: TextRange) = apply { this.range = range }
    fun withFix(fix: IntentionAction) = apply { fixes += fix }
    fun create() {
        holder.annotations += this
    }
}
