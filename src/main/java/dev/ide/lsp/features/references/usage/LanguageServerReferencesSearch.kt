/*
 * Finds references through language servers and feeds each one, as a PSI file and a text range, to
 * a processor.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument.references
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Finds the references of the symbol at an offset; the one at the offset only if `includeDeclaration`. */
internal object LanguageServerReferencesSearch {
    /**
     * Asks every server configuration and adapts the collector to the processor's type.
     */
    suspend fun processReferences(project: Project, file: VirtualFile, offset: Int, includeDeclaration: Boolean, collector: UsageCollector) =
        processReferences(project, LanguageServerManager.getInstance(project).serverConfigurations(), DocumentUri.of(file), offset, includeDeclaration, collector::invoke)

    suspend fun processReferences(
        project: Project, configurations: Collection<LanguageServerConfiguration<*>>, uri: DocumentUri, offset: Int, includeDeclaration: Boolean,
        processor: suspend (LanguageServerConfiguration<*>, PsiFile, TextRange) -> Boolean,
    ): Boolean {
        // The queried URI must resolve to a PSI file, or the !! throws.
        val document = readAction { uri.findPsiFile(project)!!.fileDocument }
        for (configuration in configurations.filter { it.isSupported(uri.findVirtualFile(), ServerFeatures.TextDocument.references, references) }) {
            val encoding = configuration.positionEncoding
            for (location in ReferenceLookup(configuration, uri, readAction { encoding.toPosition(document, offset) }).runSuspend().orEmpty()) {
                // Locations in files that have no PSI file are skipped.
                val (file, range) = readAction { DocumentUri.of(location.uri).findPsiFile(project)?.let { it to encoding.rangeToTextRange(it.fileDocument, location.range) } } ?: continue
                // Unless includeDeclaration is set, a hit in the same document whose range
                // contains the offset, end included, is dropped. For offset 120, the range
                // 115..120 is skipped but 121..130 is kept. A false from the processor stops the
                // whole search and returns false.
                if ((includeDeclaration || file.fileDocument != document || !range.containsOffset(offset)) && !processor(configuration, file, range)) return false
            }
        }
        return true
    }
}
