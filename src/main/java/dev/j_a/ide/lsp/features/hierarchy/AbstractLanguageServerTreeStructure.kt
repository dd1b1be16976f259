package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

/** A hierarchy tree over a server's items: [getChildElements] asks the server for the children of an item. */
abstract class AbstractLanguageServerTreeStructure(
    project: Project,
    val configuration: LanguageServerConfiguration<*>,
    adapter: Any,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor,
) : HierarchyTreeStructure(project, baseNodeDescriptor) {
    abstract suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem>

    override fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<Any> = runBlockingCancellable {
        ChildNodesLambda(this@AbstractLanguageServerTreeStructure, (descriptor as LanguageServerHierarchyNodeDescriptor).item, descriptor)(this)
    }
}

/** The tree that [create] makes of the first item that a server offering the features [prepare]s at the caret of [editor]. */
internal fun <T> createTree(
    editor: Editor,
    serverFeature: ServerFeature<*>,
    clientFeature: ClientFeature<*>,
    prepare: suspend (SuspendingIdeLanguageServer, TextDocumentIdentifier, Position) -> List<T>?,
    create: suspend (LanguageServerConfiguration<*>, T) -> HierarchyTreeStructure,
) = runBlockingCancellable {
    LanguageServerManager.getInstance(editor.project!!).findServerConfigurations { it.isSupported(editor.virtualFile, serverFeature, clientFeature) }
        .firstNotNullOfOrNull { c ->
            val position = c.positionEncoding.toPosition(editor.document, editor.caretModel.offset)
            c.sendRequestAsync { prepare(it, DocumentUri.of(editor.virtualFile).asIdentifier(), position) }?.firstOrNull()?.let { create(c, it) }
        }
}
