// Stand-in for IntelliJ's com.intellij.openapi.editor.event.DocumentListener and DocumentEvent.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

interface DocumentListener {
    fun beforeDocumentChange(event: DocumentEvent) {}
    fun documentChanged(event: DocumentEvent) {}
}

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence) {
    val oldLength: Int get() = oldFragment.length
}
