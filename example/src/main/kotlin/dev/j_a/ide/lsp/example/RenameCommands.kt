/*
 * Runs a server rename at the caret with a data context that holds the project, editor and file.
 * Afterwards it prints every line that differs in any document the rename changed. A listener on
 * the global document multicaster snapshots each document's lines before its first change, which
 * gives the before side of the comparison.
 */
package dev.j_a.ide.lsp.example

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import dev.app.ide.lsp.features.rename.LanguageServerChoosingRenamer

/** `rename`: renames what is at the caret (the new name follows on the next line) and prints the changed lines. */
internal val renameCommands: Map<String, Command> = mapOf(
    "rename" to { _ ->
        val data = mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.VIRTUAL_FILE.name to file)
        // The linked map keeps documents in the order of their first change, and that is the order
        // in which they are printed.
        val before = LinkedHashMap<Document, List<String>>()
        val listener = object : DocumentListener {
            override fun beforeDocumentChange(event: DocumentEvent) {
                // getOrPut keeps only the first snapshot, so later edits to the same document
                // during the rename do not replace the original text.
                before.getOrPut(event.document) { event.document.text.lines() }
            }
        }
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(listener)
        try {
            onEdt { LanguageServerChoosingRenamer(DataContext(data::get)).performRename() }
        } finally {
            // The listener is removed in finally, so a failed rename leaves no listener to record
            // edits from later commands.
            EditorFactory.getInstance().eventMulticaster.removeDocumentListener(listener)
        }
        for ((document, lines) in before) {
            val path = relative(FileDocumentManager.getInstance().getFile(document)!!)
            // Lines are compared by index. An inserted line shifts every later line, so all of
            // them print as changed, while lines removed from the end print nothing.
            document.text.lines().forEachIndexed { i, line -> if (line != lines.getOrNull(i)) println("$path:${i + 1}: $line") }
        }
    },
)
