/*
 * Feeds the go-to-symbol popup with workspace symbols from each server configuration that supports
 * `workspace/symbol`, filtered by the subclass's isSuitable. Listing names and looking up elements
 * by name both run the same query with the complete pattern. SymbolInformation answers are turned
 * into WorkspaceSymbol, so a single item type serves both answer forms. An item resolves its
 * location only when it is navigated to and carries no range.
 */
package dev.j_a.ide.lsp.features.workspaceSymbol

import com.intellij.navigation.*
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures.Workspace as Client
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.Workspace as Server
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Offers the workspace symbols (`workspace/symbol`) that match the typed pattern and that [isSuitable] accepts. */
abstract class AbstractLanguageServerChooseByNameContributor(name: String) : ChooseByNameContributorEx {
    abstract fun isSuitable(configuration: LanguageServerConfiguration<*>, workspaceSymbol: WorkspaceSymbol?, symbolInformation: SymbolInformation?): Boolean

    override fun processNames(processor: Processor<in String>, parameters: FindSymbolParameters) =
        processServerSymbols(parameters) { processor.process(it.name) }

    /**
     * Items with another name return true, so they are skipped without stopping the walk.
     */
    override fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters) =
        processServerSymbols(parameters) { it.name != name || processor.process(it) }

    private fun processServerSymbols(parameters: FindSymbolParameters, processor: (Item) -> Boolean) {
        for (c in LanguageServerManager.getInstance(parameters.project).findServerConfigurations { it.isSupported(null, Server.symbol, Client.symbol) }) {
            // Blocks until this server answers and can be cancelled through the caller's progress;
            // a null answer moves on to the next server.
            val value = runBlockingCancellable { WorkspaceSymbolRequest(c, parameters.completePattern)() } ?: continue
            val symbols = if (value.isLeft) value.left.filter { isSuitable(c, null, it) }.map { WorkspaceSymbol(it.name, it.kind, Either.forLeft(it.location)) }
            else value.right.filter { isSuitable(c, it, null) }
            // Once the processor returns false, no further symbols or servers are processed.
            if (!symbols.all { processor(Item(c, it)) }) return
        }
    }

    /** Opens the place of [symbol], resolved first (`workspaceSymbol/resolve`) if it has no range. */
    private class Item(val c: LanguageServerConfiguration<*>, val symbol: WorkspaceSymbol) : NavigationItem {
        override val name: String get() = symbol.name
        override fun toString() = "$name (${symbol.kind})"

        override fun navigate(requestFocus: Boolean) {
            // A Left location already has a range. A Right one holds only a URI; it is resolved
            // under modal progress when the server supports resolve, and kept as it is otherwise.
            val location = if (symbol.location.isLeft || !c.isSupported(null, Server.symbolResolve, Client.symbolResolve)) symbol.location
            else runWithModalProgressBlocking(c.project, "Resolving $name") { c.server.workspaceService.resolveWorkspaceSymbol(symbol) }.location
            val file = DocumentUri.of(location.map({ it.uri }, { it.uri })).findVirtualFile()!!
            // A location without a range opens the file at offset 0.
            val offset = location.left?.let { c.positionEncoding.positionToOffset(FileDocumentManager.getInstance().getDocument(file)!!, it.range.start) }
            OpenFileDescriptor(c.project, file, offset ?: 0).navigate(requestFocus)
        }
    }
}
