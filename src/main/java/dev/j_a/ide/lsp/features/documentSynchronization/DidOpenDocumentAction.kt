/*
 * Builds a didOpen notification from a file's in-memory document and sends it, as a suspend
 * function value that callers run against a server. The item is put together inside a read action,
 * sent to the server's text document service, and only then reported to DocumentSyncSupport.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

import dev.ide.lsp.impl.DocumentSyncSupport
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Sends `textDocument/didOpen` for [file] with the document's current text, which is read inside a
 * read action. Nothing is sent if the file has no document.
 */
internal class DidOpenDocumentAction(
  private val configuration: LanguageServerConfiguration<*>,
  private val file: VirtualFile,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {

  override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>) {
    // URI, language id, version and text are all taken inside one read action, so the version sent
    // matches the text sent.
    val item = readAction { toTextDocumentItem(file, configuration) } ?: return
    server.textDocumentService.didOpen(DidOpenTextDocumentParams(item))
    // Runs only after didOpen has been sent to the server.
    DocumentSyncSupport.notifyDidOpen(configuration, file)
  }

  companion object {
    private fun toTextDocumentItem(file: VirtualFile, configuration: LanguageServerConfiguration<*>): TextDocumentItem? {
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
      return TextDocumentItem(
        DocumentUri.of(file).uri,
        configuration.descriptor.getLanguageId(file),
        DocumentUri.lspVersionOf(document),
        document.charsSequence.toString(),
      )
    }
  }
}
