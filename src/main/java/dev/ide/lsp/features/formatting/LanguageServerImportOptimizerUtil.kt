/*
 * Picks the language server configurations that can organize imports in a given file. Each
 * configuration is kept only if it supports the code action feature for the file's virtual file
 * and advertises a matching code action kind.
 */
package dev.ide.lsp.features.formatting

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

object LanguageServerImportOptimizerUtil {

    /** Prefix that one of the server's supported code action kinds must start with. */
    private val codeActionKindPrefix: String = org.eclipse.lsp4j.CodeActionKind.SourceOrganizeImports

    fun findSupportedServerConfigurations(file: PsiFile): Collection<LanguageServerConfiguration<*>> {
        // A file with no virtual file yields an empty list without querying the manager.
        val vFile = file.virtualFile ?: return emptyList()
        return LanguageServerManager.getInstance(file.project).findServerConfigurations {
            hasOptimizeImportsCodeAction(vFile, it)
        }
    }

    private fun hasOptimizeImportsCodeAction(file: VirtualFile, configuration: LanguageServerConfiguration<*>): Boolean {
        // A null result counts as not supported.
        val options = configuration.getValueIfSupported(
            file, ServerFeatures.TextDocument.codeAction, ClientFeatures.TextDocument.optimizeImportsCodeAction
        ) ?: return false
        // A prefix match also accepts sub-kinds of organize imports, and a null kind list counts
        // as no match.
        return options.codeActionKinds?.any { it.startsWith(codeActionKindPrefix) } ?: false
    }
}
