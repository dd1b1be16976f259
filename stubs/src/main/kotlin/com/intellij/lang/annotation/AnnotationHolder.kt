// Stand-in for IntelliJ's com.intellij.lang.annotation AnnotationHolder, AnnotationBuilder and HighlightSeverity: the
// holder keeps the annotations that an annotator applies.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange

/**
 * Only four severities as an enum, while IntelliJ's HighlightSeverity is a class with more levels.
 */
enum class HighlightSeverity { INFORMATION, WEAK_WARNING, WARNING, ERROR }

class AnnotationHolder {
    val annotations = mutableListOf<AnnotationBuilder>()

    fun newAnnotation(severity: HighlightSeverity, message: String) = AnnotationBuilder(this, severity, message)

    fun newSilentAnnotation(severity: HighlightSeverity) = AnnotationBuilder(this, severity, null)
}

class AnnotationBuilder(private val holder: AnnotationHolder, val severity: HighlightSeverity, val message: String?) {
    var range = TextRange.EMPTY_RANGE
    var textAttributes: TextAttributesKey? = null
    val fixes = mutableListOf<IntentionAction>()

    fun range(range: TextRange) = apply { this.range = range }
    fun textAttributes(key: TextAttributesKey) = apply { textAttributes = key }
    fun withFix(fix: IntentionAction) = apply { fixes += fix }
    fun create() {
        holder.annotations += this
    }
}
