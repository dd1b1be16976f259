package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import com.intellij.openapi.editor.Editor
import dev.ide.lsp.features.hierarchy.typeHierarchy.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.*
import dev.j_a.ide.lsp.features.hierarchy.typeHierarchy.tree.*

/** Type hierarchy: the supertypes of a type, or its subtypes below the chain of its first supertypes. */
open class LanguageServerTypeHierarchySupport {
    /** The tree of the type at the caret of [editor], or null when no server prepares one. */
    fun createTreeStructure(editor: Editor, supertypes: Boolean) = createTree(
        editor, ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy,
        { server, document, position -> with(PrepareTypeHierarchyLambda(document, position)) { server() } },
    ) { c, item ->
        val chain = mutableListOf(item)
        while (!supertypes) chain += c.sendRequestAsync { with(SupertypesLambda(chain.last())) { it() } }?.firstOrNull() ?: break
        val base = chain.foldRight(null as LanguageServerHierarchyNodeDescriptor?) { type, parent ->
            LanguageServerHierarchyNodeDescriptor(c, parent, type === item, TypeHierarchyItemAdapter(type)).also { parent?.cachedChildren = arrayOf(it) }
        }!!
        if (supertypes) SupertypesTreeStructure(c.project, c, this, base) else SubtypesTreeStructure(c.project, c, this, base)
    }
}
