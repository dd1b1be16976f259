/*
 * Runs an implementation search for one PSI element against each configured language server in
 * turn. It looks up the file's document once. Then, for each configuration, it converts the
 * element's offset to that server's position encoding, sends the request, and hands any returned
 * locations to the shared search, which feeds them to the processor. Each PSI and document access
 * runs inside a read action, while the server request runs outside one. Cancellation is checked
 * before the document lookup and before each server.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class ImplementationSearchCoroutine(
        private val configurations: Collection<LanguageServerConfiguration<*>>,
        private val project: Project,
        private val file: PsiFile,
        private val parameters: DefinitionsScopedSearch.SearchParameters,
        private val uri: DocumentUri,
        private val search: LanguageServerImplementationsSearch,
        private val processor: Processor<in PsiElement>
) {
    // Returns false as soon as the processor stops the search, true otherwise.
    suspend operator fun CoroutineScope.invoke(): Boolean {
        ensureActive()
        // Without a document no offset can be converted, so nothing is reported and true lets the
        // surrounding search carry on.
        val document = readAction {
            findDocument(
                    project = project,
                    file = file,
            )
        } ?: return true

        for (configuration in configurations) {
            ensureActive()
            // Servers may use different position encodings, so the offset is converted separately
            // for every configuration.
            val position = readAction {
                computePosition(
                        configuration = configuration,
                        document = document,
                        parameters = parameters,
                )
            }

            // A null response skips only this server, not the whole search.
            val locations = configuration.sendRequestAsync(
                    ImplementationRequestCoroutine(
                            uri = uri,
                            position = position,
                    )::invoke,
            ) ?: continue

            // The inverted result of processLocations signals that the processor asked to stop,
            // which ends the search before any remaining servers are asked.
            val stopped = readAction { runProcessLocations(search, configuration, parameters, locations, processor) }
            if (stopped) {
                return false
            }
        }

        return true
    }

    private fun findDocument(
            project: Project,
            file: PsiFile
    ): Document? {
        return PsiDocumentManager
                .getInstance(project)
                .getDocument(file)
    }

    private fun computePosition(
            configuration: LanguageServerConfiguration<*>,
            document: Document,
            parameters: DefinitionsScopedSearch.SearchParameters,
    ): Position {
        // The element's text offset is turned into the line and character pair that this server's
        // encoding expects.
        return configuration
                .positionEncoding
                .toPosition(document, parameters.element.textOffset)
    }

    private fun runProcessLocations(
            search: LanguageServerImplementationsSearch,
            configuration: LanguageServerConfiguration<*>,
            parameters: DefinitionsScopedSearch.SearchParameters,
            locations: Either<List<Location>, List<LocationLink>>,
            processor: Processor<in PsiElement>
    ): Boolean {
        return !search.processLocations(
                configuration,
                parameters.scope,
                locations,
                processor,
        )
    }
}
