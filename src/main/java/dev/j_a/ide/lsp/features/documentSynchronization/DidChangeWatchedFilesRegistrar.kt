/*
 * Turns a watched-files registration into a suspending action on a coroutine scope. When run, it
 * passes four things to the send function on the applier's companion: the applier, the server
 * configuration, the applier's registration id and the file watchers from the options.
 */
package dev.j_a.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions

internal class DidChangeWatchedFilesRegistrar(
    private val applier: SendDidChangeWatchedFilesChangeApplier,
    private val configuration: LanguageServerConfiguration<*>,
    private val options: DidChangeWatchedFilesRegistrationOptions,
) : suspend (CoroutineScope) -> Unit {
    // Passes the watchers of the registration options on to the applier.
    override suspend fun invoke(scope: CoroutineScope) {
        // The registration id is taken from the applier itself rather than from the registration
        // options.
        SendDidChangeWatchedFilesChangeApplier.send(
            applier,
            configuration,
            applier.registrationId(),
            options.watchers,
        )
    }
}
