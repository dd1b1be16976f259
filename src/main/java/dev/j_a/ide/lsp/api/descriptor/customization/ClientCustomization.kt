package dev.j_a.ide.lsp.api.descriptor.customization

/**
 * How the client's features behave for one server. Each part has the default behaviour; a descriptor
 * overrides the parts its server needs.
 */
open class ClientCustomization {
    /**
     * Each default is made per instance, so descriptors share one only when they share the
     * customization.
     */
    open val completionSupport: ClientCompletionSupport = ClientCompletionSupport()
    open val foldingSupport: ClientFoldingSupport = ClientFoldingSupport()
    open val documentationSupport: ClientDocumentationSupport = ClientDocumentationSupport()
    open val languageSyntaxSupport: ClientLanguageSyntaxSupport = ClientLanguageSyntaxSupport()
    open val windowUserInterfaceSupport: ClientWindowUserInterfaceSupport = ClientWindowUserInterfaceSupport()
    open val findUsagesSupport: ClientFindUsagesSupport = ClientFindUsagesSupport()
    open val workspaceSymbolSupport: ClientWorkspaceSymbolSupport = ClientWorkspaceSymbolSupport()
}
