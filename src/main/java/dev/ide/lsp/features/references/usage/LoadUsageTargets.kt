package dev.ide.lsp.features.references.usage

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.usages.UsageTarget
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.descriptor.customization.ClientLanguageSyntaxSupport
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/** For each configuration, reads the element under the caret under a read action, loads its definition ranges from the
 * [LanguageServerDefinitionService] and wraps each resolved location as a [LanguageServerUsageTargetElement]-backed target. */
internal suspend fun loadUsageTargets(
    editor: Editor,
    psiFile: PsiFile,
    file: VirtualFile,
    configurations: Collection<LanguageServerConfiguration<*>>,
    project: Project
): Array<UsageTarget> {
    val offset = editor.caretModel.offset
    val document = psiFile.fileDocument
    val documentUri = DocumentUri.of(file)
    val results = mutableListOf<UsageTarget>()
    for (configuration in configurations) {
        val support = configuration.descriptor.clientCustomization.languageSyntaxSupport

        val (position, range, name) = readAction { locateElement(configuration, document, offset, support, psiFile) }

        val definitions = LanguageServerDefinitionService.getInstance()
            .loadDefinitionRanges(project, configuration, documentUri, position, range, true)
        if (!definitions.isNullOrEmpty()) readAction { addUsageTargets(definitions, project, configuration, results, name) }
    }
    return results.toTypedArray()
}

/** Computes the caret position, the element range (falling back to the caret offset) and the element name; called under a read action. */
private fun locateElement(
    configuration: LanguageServerConfiguration<*>,
    document: Document,
    offset: Int,
    support: ClientLanguageSyntaxSupport,
    psiFile: PsiFile
): Triple<Position, Range, String?> {
    val position = configuration.positionEncoding.toPosition(document, offset)
    val wordRange = support.findElementRange(psiFile, offset) ?: TextRange(offset, offset)
    val range = configuration.positionEncoding.textRangeToRange(document, wordRange)
    val name = support.findElementName(psiFile, offset, document)
    return Triple(position, range, name)
}

/** Resolves each location to its PSI file, converts the LSP range to a [TextRange], and wraps it in a [LanguageServerUsageTargetElement]-backed
 * [PsiElement2UsageTargetAdapter]. Locations whose file can't be found are skipped. */
private fun addUsageTargets(
    definitions: List<DocumentUriRange>,
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    targets: MutableList<UsageTarget>,
    name: String?
) {
    for (definition in definitions) {
        val psiFile = definition.documentUri.findPsiFile(project) ?: continue
        val document = psiFile.fileDocument
        val textRange = configuration.positionEncoding.rangeToTextRange(document, definition.range)
        val usageElement = LanguageServerUsageTargetElement(configuration.id, psiFile, textRange, name, null, null)
        targets.add(PsiElement2UsageTargetAdapter(usageElement, false))
    }
}
