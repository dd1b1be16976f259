package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.CompletionItem

/**
 * How completion behaves for a server: by default it is asked in every file and only its items are shown.
 */
open class ClientCompletionSupport {
    /**
     * Asked for every file the server serves; true by default.
     */
    open fun isEnabled(file: VirtualFile): Boolean = true

    /**
     * False hides the IDE's own completions for the language.
     */
    open fun showOtherIdeCompletions(file: VirtualFile, language: Language): Boolean = false

    /** Adapts the lookup element made for [item]. */
    open fun customize(lookupItem: LookupElementBuilder, item: CompletionItem) {}
}
