// Stand-in for IntelliJ's com.intellij.lang.annotation.ExternalAnnotator, AnnotationHolder, AnnotationBuilder and
// HighlightSeverity: the holder keeps the annotations that an annotator applies.
package com.intellij.lang.annotation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

abstract class ExternalAnnotator<I, R> {
    abstract fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): I?
    abstract fun doAnnotate(collectedInfo: I?): R?
    abstract fun apply(file: PsiFile, annotationResult: R?, holder: AnnotationHolder)
}

class AnnotationHolder {
    val annotations = mutableListOf<AnnotationBuilder>()

    fun newSilentAnnotation(severity: HighlightSeverity) = AnnotationBuilder(this)
}

class AnnotationBuilder(private val holder: AnnotationHolder) {
    var range = TextRange.EMPTY_RANGE
    var textAttributes: TextAttributesKey? = null

    fun range(range: TextRange) = apply { this.range = range }
    fun textAttributes(key: TextAttributesKey) = apply { textAttributes = key }
    fun create() = holder.annotations.add(this)
}

enum class HighlightSeverity { INFORMATION }
