/*
 * Answers the IDE's go-to-type-declaration for an element by asking each server that allows type
 * definitions for the element's file. It waits cancellably for a collector started at the
 * element's text offset. The companion turns one server's Locations answer into navigable elements
 * under a read action.
 */
package dev.ide.lsp.features.typeDefinition

import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument.typeDefinition
import dev.j_a.ide.lsp.api.features.definition.*
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Finds the definitions of an element's type with the servers of its file. */
class LanguageServerTypeDefinition : TypeDeclarationProvider {
    override fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement>? = symbol.containingFile.let { file ->
        val configurations = LanguageServerManager.getInstance(file.project)
            .findServerConfigurations { it.isSupported(file.virtualFile, ServerFeatures.TextDocument.typeDefinition, typeDefinition) }
        // A null result from the collector gives null rather than an empty array.
        runBlockingCancellable { TypeDefinitionCollector(configurations, file, symbol.textOffset, file.fileDocument, file.virtualFile).results() }?.toTypedArray()
    }

    companion object {
        /**
         * Ranges that give no element are dropped, so the list can be shorter than the locations.
         */
        suspend fun toTypeDefinitionLocations(configuration: LanguageServerConfiguration<*>, result: Locations, name: String) =
            readAction { result.toDocumentUriRanges().mapNotNull { LanguageServerFakePsiElement.of(configuration, it, name) } }
    }
}
