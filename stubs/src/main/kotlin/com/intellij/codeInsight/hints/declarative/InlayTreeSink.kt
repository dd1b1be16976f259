// Stand-in for IntelliJ's com.intellij.codeInsight.hints.declarative.InlayTreeSink, InlineInlayPosition and
// PresentationTreeBuilder: keeps the inlay hints that a collector adds (position, text, tooltip).
package com.intellij.codeInsight.hints.declarative

class InlayTreeSink {
    val inlays = mutableListOf<Triple<InlineInlayPosition, String, String?>>()

    fun addPresentation(position: InlineInlayPosition, tooltip: String?, hasBackground: Boolean, builder: PresentationTreeBuilder.() -> Unit) {
        // hasBackground is ignored; only position, text and tooltip are kept.
        inlays += Triple(position, PresentationTreeBuilder().apply(builder).text, tooltip)
    }
}

class InlineInlayPosition(val offset: Int, val relatedToPrevious: Boolean)

class PresentationTreeBuilder {
    var text = ""

    fun text(text: String) {
        this.text += text
    }
}
