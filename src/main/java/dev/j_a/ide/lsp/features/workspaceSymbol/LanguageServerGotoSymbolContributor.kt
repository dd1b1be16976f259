/*
 * Applies the same kind-based filter as the class contributor, but asks the client customization
 * whether a symbol kind belongs in the symbol navigation popup.
 */
package dev.j_a.ide.lsp.features.workspaceSymbol

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.WorkspaceSymbol

class LanguageServerGotoSymbolContributor :
	AbstractLanguageServerChooseByNameContributor("") {
	override fun isSuitable(
		configuration: LanguageServerConfiguration<*>,
		workspaceSymbol: WorkspaceSymbol?,
		symbolInformation: SymbolInformation?,
	): Boolean {
		// The WorkspaceSymbol is checked first; a null kind is still passed on to
		// showInGotoSymbol.
		val kind: SymbolKind? = if (workspaceSymbol != null) workspaceSymbol.kind else symbolInformation?.kind

		return configuration
			.descriptor
			.clientCustomization
			.workspaceSymbolSupport
			.showInGotoSymbol(kind)
	}
}
