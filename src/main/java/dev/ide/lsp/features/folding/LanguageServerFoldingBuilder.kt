/*
 * Builds code-folding regions for a file by asking every language server configuration that
 * supports folding for it, through a FoldingRangeTask run blocking on the caller's background
 * thread. createDescriptor turns one server FoldingRange into a FoldingDescriptor. The
 * configuration's client customization adjusts the range and supplies the placeholder text and
 * collapsed state. Ranges that are empty, reversed or outside the root element are logged and
 * dropped.
 */
package dev.ide.lsp.features.folding

import com.intellij.codeInsight.folding.CodeFoldingSettings
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.FoldingRange
import org.eclipse.lsp4j.FoldingRangeRequestParams

class LanguageServerFoldingBuilder : FoldingBuilderEx(), DumbAware {
    override fun isCollapsedByDefault(node: ASTNode): Boolean {
        return false
    }

    override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
        // In quick mode no server is contacted and no regions are produced.
        if (quick)
            return emptyArray()
        // It blocks while servers answer, so it must run under read access on a background thread.
        ThreadingAssertions.assertReadAccess()
        ThreadingAssertions.assertBackgroundThread()
        val file = root.containingFile
        val project = file.project
        val vFile = file.virtualFile
        // Only configurations whose server and client both declare folding for this file are
        // queried; with none, no request is sent.
        val configurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { isFoldingSupported(vFile, it) }
        if (configurations.isEmpty()) {
            return emptyArray()
        }

        val params = FoldingRangeRequestParams(DocumentUri.of(vFile).asIdentifier())
        val codeFoldingSettings = CodeFoldingSettings.getInstance()
        val range = root.textRange
        val node = root.node
        // Blocks until the task finishes, while staying cancellable through the current progress
        // context.
        return runBlockingCancellable(FoldingRangeTask(configurations, params, this@LanguageServerFoldingBuilder, codeFoldingSettings, node, document, range))
    }

    override fun getPlaceholderText(node: ASTNode): String? {
        return null
    }

    internal fun createDescriptor(range: FoldingRange, configuration: LanguageServerConfiguration<*>, settings: CodeFoldingSettings, node: ASTNode, document: Document, rootRange: TextRange): FoldingDescriptor? {
        val customization = configuration.descriptor.clientCustomization.foldingSupport
        // The customization may adjust the range before offsets are computed.
        customization.preProcess(range)
        val startOffset = toOffset(document, configuration.positionEncoding, range.startLine, range.startCharacter)
        val endOffset = toOffset(document, configuration.positionEncoding, range.endLine, range.endCharacter)
        // Zero-length or reversed ranges, and any outside the root element, are logged and
        // dropped; for example, start 40 and end 40 yields null.
        if (endOffset <= startOffset || !rootRange.containsRange(startOffset, endOffset)) {
            configuration.logger.warn("$warnPrefix$range")
            return null
        }
        return FoldingDescriptor(
            node,
            TextRange(startOffset, endOffset),
            null,
            customization.getPlaceholderText(settings, range),
            customization.isCollapseByDefault(settings, range),
            emptySet()
        )

    }

    // A missing character means the range extends to the end of the line
    private fun toOffset(document: Document, encoding: PositionEncoding, line: Int, character: Int?): Int {
        character ?: return document.getLineEndOffset(line)
        return encoding.toOffset(document, line, character)
    }

    internal companion object {
        private const val warnPrefix = ""
        private fun isFoldingSupported(vFile: VirtualFile?, configuration: LanguageServerConfiguration<*>) =
                configuration.isSupported(vFile, ServerFeatures.TextDocument.folding, ClientFeatures.TextDocument.folding)
    }

}
