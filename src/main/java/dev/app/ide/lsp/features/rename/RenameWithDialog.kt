package dev.app.ide.lsp.features.rename

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

/**
 * Asks for the new name of [identifierText], then has [configuration] rename it and applies the server's edits.
 */
internal suspend fun renameWithDialog(
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    identifierText: String,
    identifier: TextDocumentIdentifier,
    position: Position,
    renamer: LanguageServerChoosingRenamer,
) {
    val dialog = LanguageServerRenameDialog(project, identifierText)
    // On cancel the server is never asked.
    if (dialog.showAndGet()) {
        ConfiguredRenameLambda(renamer, configuration, identifier, position, dialog)()
    }
}
