/*
 * Holds a configuration and a query so a later suspending call can send a workspace/symbol request
 * to that configuration's server, returning either result shape: SymbolInformation or
 * WorkspaceSymbol lists.
 */
package dev.j_a.ide.lsp.features.workspaceSymbol

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceSymbol
import org.eclipse.lsp4j.WorkspaceSymbolParams
import org.eclipse.lsp4j.jsonrpc.messages.Either

class WorkspaceSymbolRequest(
	private val configuration: LanguageServerConfiguration<*>,
	private val queryString: String,
) : suspend () -> Either<List<SymbolInformation>, List<WorkspaceSymbol>> {
	override suspend fun invoke(): Either<List<SymbolInformation>, List<WorkspaceSymbol>> {
		return configuration.server.workspaceService.workspaceSymbol(
			WorkspaceSymbolParams(
				queryString,
			),
		)
	}
}
