package dev.j_a.ide.lsp.features.semanticToken

import com.intellij.lang.annotation.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/** A file to highlight and the version of its document. */
class SemanticTokensInput(val psiFile: PsiFile, val documentIdentifier: VersionedTextDocumentIdentifier)

/** The semantic tokens of a document: each token's range, type and modifiers. */
class SemanticTokensResult(val tokens: List<Triple<TextRange, String, List<String>>>)

/** Highlights each semantic token with the text attributes named by its type and modifiers, e.g. `variable.readonly`. */
class LanguageServerSemanticTokensAnnotator : ExternalAnnotator<SemanticTokensInput, SemanticTokensResult>() {
    /**
     * Captures the document's LSP version when the pass starts, so the tokens can be tied to that
     * text.
     */
    override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean) =
        SemanticTokensInput(file, VersionedTextDocumentIdentifier(DocumentUri.of(file.virtualFile).uri, DocumentUri.lspVersionOf(editor.document)))

    /**
     * Runs off the UI thread and blocks until the tokens load. collectInformation never returns
     * null, which is why `!!` is used.
     */
    override fun doAnnotate(collectedInfo: SemanticTokensInput?) = runBlockingCancellable {
        collectedInfo!!.psiFile.let { FullTokensLoader(collectedInfo, it.project, it.virtualFile, it).load() }
    }

    /**
     * A null result highlights nothing.
     */
    override fun apply(file: PsiFile, annotationResult: SemanticTokensResult?, holder: AnnotationHolder) {
        for ((range, type, modifiers) in annotationResult?.tokens.orEmpty()) {
            // Modifiers keep the legend's order. E.g. type `variable` with `readonly` and `static`
            // gives the key `variable.readonly.static`.
            val key = TextAttributesKey.createTextAttributesKey((listOf(type) + modifiers).joinToString("."))
            // Silent means the annotation has no message, only the color.
            holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(range).textAttributes(key).create()
        }
    }
}
