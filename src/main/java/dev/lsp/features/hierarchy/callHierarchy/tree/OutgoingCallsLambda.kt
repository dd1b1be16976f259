/*
 * Wraps the outgoing-calls request as a suspending function object that takes a server, so it can
 * be passed wherever such a request function is expected.
 */
package dev.lsp.features.hierarchy.callHierarchy.tree

import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.CallHierarchyOutgoingCall
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests the outgoing calls of [item] from the language server.
 */
internal class OutgoingCallsLambda(
    val item: LanguageServerHierarchyItem
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<CallHierarchyOutgoingCall>? {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<CallHierarchyOutgoingCall>? {
        // The cast throws ClassCastException unless the item is a CallHierarchyItemAdapter; the
        // server's list, or null, is returned unchanged.
        return server.textDocumentService.outgoingCalls(
            CallHierarchyOutgoingCallsParams((item as CallHierarchyItemAdapter).item)
        )
    }
}
