package dev.ide.lsp.features.documentation

import com.intellij.codeInsight.documentation.DocMarkdownToHtmlConverter
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.*
import com.intellij.psi.*
import dev.ide.lsp.impl.LanguageServerRequests
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.Position

/** The hover documentation of a server for the element at [psiRangePointer], loaded in the background. */
class AsyncLanguageServerDocumentationTarget(val psiRangePointer: SmartPsiElementPointer<PsiFile>, val configurationId: LanguageServerConfigurationId) :
    DocumentationTarget {
    /**
     * Loads in the background, so the hover request never runs on the EDT.
     */
    override fun computeDocumentation() = DocumentationResult.asyncDocumentation { DocumentationLoader(this).run() }

    /** The hover at [position] as HTML, cached while the document does not change. */
    suspend fun cachedDocumentation(project: Project, configuration: LanguageServerConfiguration<*>, uri: DocumentUri, position: Position, language: Language, fileExtension: String?) =
        LanguageServerRequests.loadCachedValue(project, configuration, LanguageServerRequests.requestKey("hover", uri, arrayOf(position))) {
            // A null hover, or one without contents, gives null. The cached value is keyed by the
            // request name, the document and the position.
            configuration.sendRequestAsync(HoverRequest(uri, position)::invoke)?.contents?.let { contents ->
                val content = contents.right ?: MarkupContent("markdown", contents.left.joinToString("\n\n") { it.map({ it }, { "```${it.language}\n${it.value}\n```" }) })
                // Marked strings are joined into one markdown text, with language-tagged ones as
                // fenced code. For example, "x" and {language "ts", value "y"} give
                // "x\n\n```ts\ny\n```".
                DocumentationResult.documentation(toHtml(project, content, language, fileExtension))
            }
        }
}

/** The hover documentation targets of the word at an offset: one per server with hover for the file. */
class LanguageServerDocumentationTargetProvider : DocumentationTargetProvider {
    /**
     * Each server with hover for the file gives its own target, so one offset can show several.
     */
    override fun documentationTargets(file: PsiFile, offset: Int) = LanguageServerManager.getInstance(file.project).findServerConfigurations {
        it.isSupported(file.virtualFile, ServerFeatures.TextDocument.hover, ClientFeatures.TextDocument.hover)
    }.mapNotNull { configuration ->
        configuration.descriptor.clientCustomization.languageSyntaxSupport.findElementRange(file, offset)?.let {
            // A smart range pointer keeps the word's range in step with edits made before the
            // documentation loads.
            AsyncLanguageServerDocumentationTarget(SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, it), configuration.id)
        }
    }
}

/** [content] as HTML: markdown converted, plain text kept as it is (as code of [fileExtension]). */
internal fun toHtml(project: Project, content: MarkupContent, language: Language, fileExtension: String? = null) =
    DocMarkdownToHtmlConverter.convert(project, if (content.kind == "markdown") content.value else "```${fileExtension ?: ""}\n${content.value}\n```", language)
