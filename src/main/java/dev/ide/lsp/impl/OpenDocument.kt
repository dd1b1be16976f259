package dev.ide.lsp.impl

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult

/**
 * Shows the document of a `window/showDocument`: in the browser when it is external, else in an editor with
 * its selection. Fails for a file that does not exist.
 */
internal fun openDocument(params: ShowDocumentParams, client: LanguageClientImpl): ShowDocumentResult {
    // Only an explicit true means external; null opens an editor.
    if (params.external == true) {
        BrowserUtil.browse(params.uri)
        return ShowDocumentResult(true)
    }
    val file = DocumentUri.of(params.uri).findVirtualFile() ?: return ShowDocumentResult(false)
    val editor = FileEditorManager.getInstance(client.project)
        .openTextEditor(OpenFileDescriptor(client.project, file), params.takeFocus ?: true) ?: return ShowDocumentResult(false)
    params.selection?.let { selection ->
        val range = PositionEncoding.of(client.getServerCapabilities().serverCapabilities?.positionEncoding).rangeToTextRange(editor.document, selection)
        // The caret goes to the start of the selection.
        editor.caretModel.moveToOffset(range.startOffset)
        editor.selectionModel.setSelection(range.startOffset, range.endOffset)
    }
    return ShowDocumentResult(true)
}
