// Stand-in for IntelliJ's com.intellij.openapi.editor.EditorFactory: its event multicaster tells
// document listeners about changes of every document.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentListener
import java.util.concurrent.CopyOnWriteArrayList

class EditorFactory private constructor() {
    val eventMulticaster: EventMulticaster = EventMulticaster()

    class EventMulticaster internal constructor() {
        internal val listeners = CopyOnWriteArrayList<DocumentListener>()

        fun addDocumentListener(listener: DocumentListener) {
            listeners += listener
        }

        // parentDisposable is ignored, so the listener stays until removed; IntelliJ removes it on
        // disposal.
        fun addDocumentListener(listener: DocumentListener, @Suppress("UNUSED_PARAMETER") parentDisposable: Any) =
            addDocumentListener(listener)

        fun removeDocumentListener(listener: DocumentListener) {
            listeners -= listener
        }
    }

    companion object {
        private val instance = EditorFactory()

        @JvmStatic
        fun getInstance(): EditorFactory = instance
    }
}
