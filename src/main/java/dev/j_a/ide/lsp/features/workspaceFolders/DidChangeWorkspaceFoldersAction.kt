/*
 * Wraps one workspace-folders change event as a suspending action that, when run against a
 * language server, forwards it as a didChangeWorkspaceFolders notification.
 */
package dev.j_a.ide.lsp.features.workspaceFolders

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams
import org.eclipse.lsp4j.WorkspaceFoldersChangeEvent
import org.eclipse.lsp4j.services.LanguageServer

internal class DidChangeWorkspaceFoldersAction(
	private val event: WorkspaceFoldersChangeEvent,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Unit {
	override suspend fun invoke(
		server: SuspendingLanguageServer<out LanguageServer>,
	) {
		// The event is sent unchanged, so the added and removed folder lists reach the server as
		// given.
		server.workspaceService.didChangeWorkspaceFolders(
			DidChangeWorkspaceFoldersParams(event),
		)
	}
}
