// Stand-in for IntelliJ's com.intellij.codeInsight.documentation.DocMarkdownToHtmlConverter, by org.jetbrains:markdown.
package com.intellij.codeInsight.documentation

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

/**
 * Ignores defaultLanguage, which IntelliJ's converter uses to highlight code blocks.
 */
object DocMarkdownToHtmlConverter {
    fun convert(project: Project, markdownText: String, defaultLanguage: Language?): String = GFMFlavourDescriptor().let {
        HtmlGenerator(markdownText, MarkdownParser(it).buildMarkdownTreeFromString(markdownText), it).generateHtml()
    }
}
