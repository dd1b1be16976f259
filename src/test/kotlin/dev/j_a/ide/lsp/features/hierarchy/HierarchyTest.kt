package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** Items A, B, C on lines 1-3: A is the supertype of B, B of C; A calls B, B calls C. */
class HierarchyTest {
    private val project = createProject("a.ts" to "A\nB\nC\n\n")
    private val file = project.file("a.ts")
    private val uri = DocumentUri.of(file).uri
    private val server = FakeLanguageServer(ServerCapabilities().apply {
        typeHierarchyProvider = Either.forLeft(true)
        callHierarchyProvider = Either.forLeft(true)
    })
    private val types = LanguageServerTypeHierarchySupport()
    private val calls = LanguageServerCallHierarchySupport()

    private fun range(line: Int) = Range(Position(line, 0), Position(line, 1))
    /**
     * Items have an empty name, and both ranges are the one character on [line].
     */
    private fun type(line: Int) = TypeHierarchyItem("", SymbolKind.Class, uri, range(line), range(line))
    private fun call(line: Int) = CallHierarchyItem("", SymbolKind.Function, uri, range(line), range(line))

    /** Answers with the item [step] lines from the one asked about (its first "line"). */
    private fun answer(method: String, step: Int, item: (Int) -> Any) {
        server.answers[method] = { p -> (Regex("\"line\":(\\d+)").find("$p")!!.groupValues[1].toInt() + step).takeIf { it in 0..2 }?.let { listOf(item(it)) } }
    }

    init {
        answer("textDocument/prepareTypeHierarchy", 0, ::type)
        answer("typeHierarchy/supertypes", -1, ::type)
        answer("typeHierarchy/subtypes", 1, ::type)
        answer("textDocument/prepareCallHierarchy", 0, ::call)
        answer("callHierarchy/incomingCalls", -1) { CallHierarchyIncomingCall(call(it), listOf(range(it))) }
        answer("callHierarchy/outgoingCalls", 1) { CallHierarchyOutgoingCall(call(it), listOf(range(it))) }
        // Started last, so every answer is in place before any request can arrive.
        startServer(project, server)
    }

    private fun at(offset: Int) = Editor(FileDocumentManager.getInstance().getDocument(file)!!, project, file).apply { caretModel.moveToOffset(offset) }

    /**
     * A leaf prints as its text followed by "()", for example "A()", and children are joined with
     * commas.
     */
    private fun tree(structure: HierarchyTreeStructure?, node: Any = structure!!.rootElement): String =
        (node as HierarchyNodeDescriptor).psiElement.text + structure!!.getChildElements(node).joinToString(",", "(", ")") { tree(structure, it) }

    /**
     * Offset 4 is C, and supertypes walk up one line at a time, from C to B to A.
     */
    @Test
    fun `supertypes of a type`() = assertEquals("C(B(A()))", tree(types.createTreeStructure(at(4), true)))

    /**
     * Offset 0 is A, and subtypes walk down until C, whose subtypes answer is null.
     */
    @Test
    fun `subtypes of a type, down to one without subtypes`() = assertEquals("A(B(C()))", tree(types.createTreeStructure(at(0), false)))

    /**
     * Incoming calls step up a line, so C is called by B, which is called by A.
     */
    @Test
    fun `callers of a function`() = assertEquals("C(B(A()))", tree(calls.createTreeStructure(at(4), true)))

    /**
     * Outgoing calls step down a line, so A calls B, which calls C.
     */
    @Test
    fun `callees of a function`() = assertEquals("A(B(C()))", tree(calls.createTreeStructure(at(0), false)))

    @Test
    fun `no tree where the server prepares nothing`() {
        assertNull(types.createTreeStructure(at(6), false))
        assertNull(calls.createTreeStructure(at(6), true))
    }
}
