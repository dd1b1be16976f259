/*
 * Resolves an implicit reference at an offset inside a PSI element to the definitions that
 * language servers report. getImplicitReference blocks in a cancellable coroutine and passes every
 * server configuration, unfiltered, to ResolveReferencesLambda.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** References the definitions of the symbol at an offset, as the servers of the file find them. */
class LanguageServerImplicitReferenceProvider : ImplicitReferenceProvider {
    override fun getImplicitReference(element: PsiElement, offsetInElement: Int) = runBlockingCancellable {
        val configurations = LanguageServerManager.getInstance(element.project).serverConfigurations()
        ResolveReferencesLambda(element.containingFile.virtualFile, element, offsetInElement, configurations, this@LanguageServerImplicitReferenceProvider, element.project)(this)
    }

    /**
     * Inside a read action, converts the offset and the text range to an LSP Position and Range
     * with the configuration's encoding. The definition service is then called outside that read
     * action. The URI must resolve to a PSI file, or the !! throws.
     */
    internal suspend fun resolveToDefinitions(project: Project, configuration: LanguageServerConfiguration<*>, uri: DocumentUri, offset: Int, range: TextRange) =
        readAction { uri.findPsiFile(project)!!.fileDocument.let { configuration.positionEncoding.run { toPosition(it, offset) to textRangeToRange(it, range) } } }
            .let { LanguageServerDefinitionService.getInstance().loadDefinitionRanges(project, configuration, uri, it.first, it.second, false) }
}
