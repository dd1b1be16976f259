/*
 * Collects the document highlights for the symbol at the caret from each server that supports
 * them. They are stored in usages as text ranges paired with their kinds. The no-argument overload
 * finds those servers and hands this handler to HighlightUsagesTask, running in the coroutine
 * scope of runBlockingCancellable.
 */
package dev.j_a.ide.lsp.features.documentHighlight

import com.intellij.openapi.editor.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.DocumentHighlightKind

/** Highlights the servers' usages of the symbol at the caret (`textDocument/documentHighlight`). */
class LanguageServerHighlightUsagesHandler(val editor: Editor, private val file: PsiFile) {
    /** The usages found and their kinds (write, read or text). */
    val usages = mutableListOf<Pair<TextRange, DocumentHighlightKind>>()

    fun highlightUsages() = runBlockingCancellable {
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.documentHighlight, ClientFeatures.TextDocument.documentHighlight)
        }
        // this@ names the handler, because inside the coroutine block a plain this is the
        // CoroutineScope, which is then passed to the task.
        HighlightUsagesTask(this@LanguageServerHighlightUsagesHandler, file.project, file.virtualFile, configurations)(this)
    }

    /**
     * Appends to usages and never clears them, so a second call on the same handler adds the same
     * ranges again. The servers are asked one after another, in the order given.
     */
    suspend fun highlightUsages(
        scope: CoroutineScope, project: Project, file: VirtualFile, document: Document, offset: Int, configurations: Collection<LanguageServerConfiguration<*>>,
    ) {
        for (configuration in configurations) {
            for (highlight in DocumentHighlightRequest(configuration, document, offset, DocumentUri.of(file).uri)()) {
                // A highlight without a kind is stored as Text, which is the default LSP defines
                // for a missing kind.
                usages += configuration.positionEncoding.rangeToTextRange(document, highlight.range) to (highlight.kind ?: DocumentHighlightKind.Text)
            }
        }
    }
}
