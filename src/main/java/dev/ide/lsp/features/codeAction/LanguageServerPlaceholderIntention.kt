/*
 * Bridges server code actions to IntelliJ intentions. The adapter executes one action under a
 * modal progress. invokeIntention asks every configuration that supports code actions for this
 * file for the actions at the caret, wraps each one in an adapter, lets the user pick a title in a
 * modal dialog and executes the chosen action. Both invoke methods block in
 * runWithModalProgressBlocking until their work finishes.
 */
package dev.ide.lsp.features.codeAction

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.TextRange
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** A code action of a server as an intention (e.g. a quick fix); a bare command becomes an action that runs it. */
class LanguageServerCodeActionAdapter(val configuration: LanguageServerConfiguration<*>, action: Either<Command, CodeAction>) : IntentionAction {
    /**
     * A bare command becomes a code action that has the command's title and carries the command,
     * so both forms execute the same way.
     */
    val codeAction: CodeAction = action.map({ CodeAction(it.title).apply { command = it } }, { it })

    override fun getText(): String = codeAction.title

    /**
     * The action's title doubles as the progress title.
     */
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) =
        runWithModalProgressBlocking(project, text) { ExecuteCodeActionCommand(configuration, file, this@LanguageServerCodeActionAdapter, project).execute() }
}

/** Stands for the servers' code actions at the caret: fetches them, lets the user choose one and runs it. */
class LanguageServerPlaceholderIntention : IntentionAction {
    override fun getText() = "Code actions"

    /**
     * The non-null assertions make a call without a file or editor throw.
     */
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) =
        runWithModalProgressBlocking(project, text) { IntentionInvocation(this@LanguageServerPlaceholderIntention, project, file!!, editor!!).invoke() }

    suspend fun invokeIntention(project: Project, file: PsiFile, editor: Editor) {
        // Only configurations for which both the server and client features support code actions
        // on this file are asked.
        val actions = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file.virtualFile, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.codeAction)
        }.flatMap { c ->
            val range = readAction { c.positionEncoding.textRangeToRange(editor.document, TextRange.from(editor.caretModel.offset, 0)) }
            // The request covers an empty range at the caret with an empty context, so no
            // diagnostics are sent. A null response counts as no actions.
            FetchCodeActions(c, CodeActionParams(DocumentUri.of(file.virtualFile).asIdentifier(), range, CodeActionContext(listOf()))).fetch().orEmpty()
                .map { LanguageServerCodeActionAdapter(c, it) }
        }
        // When no server offered an action, this returns without showing a dialog.
        if (actions.isEmpty()) return
        val titles = actions.map { it.text }.toTypedArray()
        // The dialog runs on the EDT. Any index outside the list gives null from getOrNull, and
        // then nothing is executed.
        val adapter = actions.getOrNull(withContext(Dispatchers.EDT) { Messages.showDialog(project, "Choose one", text, titles, 0, null) }) ?: return
        // The action is executed with the configuration that returned it.
        ExecuteCodeActionCommand(adapter.configuration, file, adapter, project).execute()
    }
}
