/*
 * A PSI symbol reference whose target symbols are built lazily from the definition ranges a server
 * returned.
 */
package dev.ide.lsp.features.references.symbol

import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange

/** The reference of [element] to the [definitions] a server found; resolves to the symbols there ([targets]). */
class ReferenceResult(
    private val project: Project,
    private val configurationId: LanguageServerConfigurationId,
    private val element: PsiElement,
    private val rangeInElement: TextRange,
    private val definitions: List<DocumentUriRange>,
    private var targets: List<LanguageServerSourceSymbol>?,
) : PsiSymbolReference {
    fun project() = project
    fun definitions() = definitions
    override fun getElement() = element
    override fun getRangeInElement() = rangeInElement
    /**
     * The first call computes the targets and stores them, even an empty list, so later calls
     * return them without a new request. An unknown configuration gives an empty list.
     */
    override fun resolveReference() = targets ?: runBlockingCancellable {
        configurationId.find(project)?.let { FindTargetSymbolsLambda(this@ReferenceResult, it)(this) }.orEmpty()
    }.also { targets = it }

    suspend fun findTargets(project: Project, configuration: LanguageServerConfiguration<*>, definitions: List<DocumentUriRange>) = readAction {
        // Runs inside a read action. A definition whose URI has no PSI file is dropped; the rest
        // become symbols with ranges converted by the configuration's encoding.
        definitions.mapNotNull { (uri, range) ->
            uri.findPsiFile(project)?.let { LanguageServerSourceSymbol(project, configuration.id, uri, configuration.positionEncoding.rangeToTextRange(it.fileDocument, range)) }
        }
    }
}
