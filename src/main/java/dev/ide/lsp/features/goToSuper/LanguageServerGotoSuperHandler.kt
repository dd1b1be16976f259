/*
 * Handles Go to Super by asking the file's type-hierarchy servers for the supertypes of the type
 * at the caret, then navigating to the first one. Configurations are tried in order under a modal
 * progress dialog. The first one that yields a supertype wins, and the rest are not asked.
 */
package dev.ide.lsp.features.goToSuper

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument.typeHierarchy
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.TypeHierarchyPrepareParams

/** Goes to the first supertype of the type at the caret, from the type hierarchy of the file's servers. */
class LanguageServerGotoSuperHandler : CodeInsightActionHandler {
    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        // When no configuration finds a supertype, the block yields null and no navigation
        // happens.
        runWithModalProgressBlocking(project, LanguageServerMessageBundle.i18n("language.server.goto.super")) {
            LanguageServerManager.getInstance(project).findServerConfigurations { it.isSupported(file.virtualFile, ServerFeatures.TextDocument.typeHierarchy, typeHierarchy) }
                .firstNotNullOfOrNull { configuration ->
                    val position = readAction { configuration.positionEncoding.toPosition(editor.document, editor.caretModel.offset) }
                    // The caret position is converted with each configuration's own encoding. The
                    // first supertype becomes a fake PSI element at its selection range, carrying
                    // its name.
                    configuration.sendRequestAsync(SuperTypesLambda(TypeHierarchyPrepareParams(DocumentUri.of(file.virtualFile).asIdentifier(), position))::invoke)?.firstOrNull()
                        ?.let { readAction { LanguageServerFakePsiElement.of(configuration, DocumentUriRange(DocumentUri.of(it.uri), it.selectionRange), it.name) } }
                }
        }?.navigate(true)
    }
}
