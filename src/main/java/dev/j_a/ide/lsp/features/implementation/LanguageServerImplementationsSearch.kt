/*
 * Answers the IDE's definitions-scoped search for an element by asking the servers of the
 * element's file for implementations. The servers, the file's URI, this executor and the consumer
 * are handed to ImplementationSearchCoroutine. processLocations turns the returned locations into
 * fake PSI elements. It drops those whose file cannot be found or lies outside the search scope,
 * and feeds the rest to the processor. It stops at the first element the processor rejects.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch.SearchParameters
import com.intellij.util.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.TextDocument.implementation
import dev.j_a.ide.lsp.api.features.definition.*
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Finds the implementations of an element with the servers of its file. */
class LanguageServerImplementationsSearch : QueryExecutor<PsiElement, SearchParameters> {
    /**
     * The element's containing file decides which servers are asked. execute returns whatever the
     * blocking search returns.
     */
    override fun execute(queryParameters: SearchParameters, consumer: Processor<in PsiElement>) = queryParameters.element.containingFile.let { file ->
        val configurations = LanguageServerManager.getInstance(file.project)
            .findServerConfigurations { it.isSupported(file.virtualFile, ServerFeatures.TextDocument.implementation, implementation) }
        // The document URI is computed once here and shared by every server's request.
        val search = ImplementationSearchCoroutine(configurations, file.project, file, queryParameters, DocumentUri.of(file.virtualFile), this, consumer)
        // with(search) lets invoke resolve as a member of search. The call blocks until the search
        // ends, but can still be cancelled through the IDE's progress.
        runBlockingCancellable { with(search) { invoke() } }
    }

    /** Hands the elements at [locations] in [scope] to [processor]: false when it stopped. */
    internal fun processLocations(configuration: LanguageServerConfiguration<*>, scope: SearchScope, locations: Locations, processor: Processor<in PsiElement>) =
        locations.toDocumentUriRanges().mapNotNull { LanguageServerFakePsiElement.of(configuration, it, null) }
            .filter { scope.contains(it.containingFile.virtualFile) }.all(processor::process)
}
