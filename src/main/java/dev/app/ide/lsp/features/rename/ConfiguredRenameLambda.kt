/*
 * Bundles one rename's server configuration, document and position so the renamer can be called
 * later as a suspending function that reports success as a Boolean.
 */
package dev.app.ide.lsp.features.rename

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

internal class ConfiguredRenameLambda(
    private val renamer: LanguageServerChoosingRenamer,
    private val configuration: LanguageServerConfiguration<*>,
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
    private val dialog: LanguageServerRenameDialog,
) {
    /**
     * dialog.newName is read when invoked, not at construction, so the name in the dialog at that
     * moment is the one sent.
     */
    suspend operator fun invoke(): Boolean =
        renamer.sendRenameAndApply(configuration, identifier, position, dialog.newName)
}
