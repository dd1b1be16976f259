package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** A hierarchy tree whose nodes' children are the items that [getChildElements] asks the server for. */
abstract class AbstractLanguageServerTreeStructure(
    project: Project,
    val configuration: LanguageServerConfiguration<*>,
    adapter: Any,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor,
) : HierarchyTreeStructure(project, baseNodeDescriptor) {
    val root: HierarchyNodeDescriptor get() = rootElement

    // Suspends on the server request and runs inside the blocking, cancellable run of
    // buildChildren.
    abstract suspend fun getChildElements(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem>

    override fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<Any> = runBlockingCancellable {
        // Every node of this tree must be a LanguageServerHierarchyNodeDescriptor, or the cast
        // fails.
        ChildNodesLambda(this@AbstractLanguageServerTreeStructure, (descriptor as LanguageServerHierarchyNodeDescriptor).item, descriptor)(this)
    }
}

/** A node of a server's hierarchy tree below [root]: the server's [item] and the PSI element that stands for it. */
class LanguageServerHierarchyNodeDescriptor(project: Project, parent: HierarchyNodeDescriptor?, isBase: Boolean, val root: HierarchyNodeDescriptor?, element: PsiElement, val item: LanguageServerHierarchyItem) :
    HierarchyNodeDescriptor(project, parent, element, isBase)

/** The tree that [create] makes below the first item that a server offering the features [prepare]s at the caret. */
internal fun createTree(
    editor: Editor,
    serverFeature: ServerFeature<*>,
    clientFeature: ClientFeature<*>,
    prepare: suspend (SuspendingIdeLanguageServer, TextDocumentIdentifier, Position) -> List<LanguageServerHierarchyItem>?,
    create: (LanguageServerConfiguration<*>, LanguageServerHierarchyNodeDescriptor) -> HierarchyTreeStructure,
) = runBlockingCancellable {
    /**
     * The editor must have a project, or `editor.project!!` throws.
     */
    val file = editor.virtualFile
    /**
     * Servers are tried in order, and once one yields a tree the rest are not asked.
     */
    LanguageServerManager.getInstance(editor.project!!).findServerConfigurations { it.isSupported(file, serverFeature, clientFeature) }.firstNotNullOfOrNull { c ->
        val position = c.positionEncoding.toPosition(editor.document, editor.caretModel.offset)
        c.sendRequestAsync { prepare(it, DocumentUri.of(file).asIdentifier(), position) }?.firstOrNull()?.let {
            // The root is the base node, with no parent and no root of its own.
            create(c, LanguageServerHierarchyNodeDescriptor(c.project, null, true, null, it.createFakePsiElement(c.project, c), it))
        }
    }
}
