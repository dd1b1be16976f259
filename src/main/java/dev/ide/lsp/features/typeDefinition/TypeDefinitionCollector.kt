/*
 * Collects type-definition locations for one caret offset from every configured language server
 * and merges them into one list. For each configuration, it reads the element name and builds the
 * request parameters inside read actions. It then sends the request through that configuration and
 * converts any response into locations labelled with the element name. The constructor values are
 * fixed, so each server is asked about the same file and offset.
 */
package dev.ide.lsp.features.typeDefinition

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.ide.lsp.impl.TypeDefinitionLocation

import kotlinx.coroutines.future.await

import org.eclipse.lsp4j.TypeDefinitionParams

@Suppress("UnstableApiUsage")
class TypeDefinitionCollector(
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val file: PsiFile,
    private val offset: Int,
    private val document: Document,
    private val virtualFile: VirtualFile
) {
    /**
     * Servers are queried one after another in the collection's order, and their locations are
     * appended in that order. An empty outcome becomes null, so two configurations that both
     * answer null yield null rather than an empty list.
     */
    suspend fun results(): ArrayList<TypeDefinitionLocation>? {
        val results = ArrayList<TypeDefinitionLocation>()
        for (currentConfiguration in configurations) {
            // The name and parameters are rebuilt for each configuration because each one has its
            // own syntax support and position encoding.
            val elementName = readAction {
                findElementName(currentConfiguration, file, offset, document)
            }

            val params = readAction {
                createParams(
                    virtualFile,
                    currentConfiguration,
                    document,
                    offset
                )
            }

            val serverResults = currentConfiguration.sendRequestAsync { server ->
                server.textDocumentService.typeDefinition(params)
            }

            // A null response skips only this server, so later configurations still contribute
            // locations.
            if (serverResults == null) {
                continue
            }

            results.addAll(
                LanguageServerTypeDefinition.toTypeDefinitionLocations(
                    currentConfiguration,
                    serverResults,
                    elementName
                )
            )
        }

        return results.ifEmpty { null }
    }

    private fun findElementName(
        configuration: LanguageServerConfiguration<*>,
        file: PsiFile,
        offset: Int,
        document: Document
    ): String {
        return configuration
            .descriptor
            .clientCustomization
            .languageSyntaxSupport
            .findElementName(file, offset, document)
    }

    private fun createParams(
        file: VirtualFile,
        configuration: LanguageServerConfiguration<*>,
        document: Document,
        offset: Int,
    ): TypeDefinitionParams {
        // The offset is turned into an LSP position using this configuration's encoding, so the
        // same offset may map to different positions for different servers.
        return TypeDefinitionParams(
            DocumentUri.of(file).asIdentifier(),
            configuration.positionEncoding.toPosition(document, offset)
        )
    }
}
