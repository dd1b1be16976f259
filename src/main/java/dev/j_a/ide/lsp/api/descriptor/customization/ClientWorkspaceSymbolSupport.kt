package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolKind.*

/**
 * How workspace symbols behaves for a server.
 */
open class ClientWorkspaceSymbolSupport {
    /** Whether go to class offers symbols of [kind]: types. */
    open fun showInGotoClass(kind: SymbolKind?) = kind in listOf(Class, Interface, Struct, SymbolKind.Enum)

    /** Whether go to symbol offers symbols of [kind]: all. */
    open fun showInGotoSymbol(kind: SymbolKind?) = true
}
