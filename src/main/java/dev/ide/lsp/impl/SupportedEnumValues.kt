package dev.ide.lsp.impl

import org.eclipse.lsp4j.*

/**
 * Every value of the LSP enumerations that the client announces it understands.
 */
internal object SupportedEnumValues {
    // Announces every entry of the lsp4j enumeration. The field is exposed directly to Java.
    @JvmField
    val symbolKinds: List<SymbolKind> = SymbolKind.entries

    @JvmField
    val completionItemKinds: List<CompletionItemKind> = CompletionItemKind.entries

    @JvmField
    val symbolTags: List<SymbolTag> = SymbolTag.entries

    @JvmField
    val diagnosticTags: List<DiagnosticTag> = DiagnosticTag.entries
}
