/*
 * Handles a typed character by asking a language server for on-type formatting edits. The first
 * server configuration that supports the feature on both the server and client side is chosen. Its
 * registration options decide whether the character is a trigger. If it is, the file's code style,
 * the editor settings, the caret position and the document stamp go into one FormattingRequest,
 * which that configuration sends.
 */
package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions

import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.DocumentOnTypeFormattingRegistrationOptions
import org.eclipse.lsp4j.FormattingOptions

object LanguageServerOnTypeFormatting {

    fun processOnTypeFormatting(
        editor: Editor,
        file: PsiFile,
        charTyped: Char,
    ) {
        // Callers must already hold write access, or this assertion fails.
        ThreadingAssertions.assertWriteAccess()
        val project = file.project

        val virtualFile = editor.virtualFile

        // Configuration order decides which server wins when several qualify; if none qualifies,
        // nothing happens.
        val serverConfiguration = LanguageServerManager.getInstance(project).serverConfigurations()
            .firstOrNull {
                it.isSupported(
                    virtualFile,
                    ServerFeatures.TextDocument.onTypeFormatting,
                    ClientFeatures.TextDocument.onTypeFormatting
                )
            }
            ?: return

        val options: DocumentOnTypeFormattingRegistrationOptions = serverConfiguration.getValueIfSupported(
            virtualFile,
            ServerFeatures.TextDocument.onTypeFormatting,
            ClientFeatures.TextDocument.onTypeFormatting
        )
            ?: return

        // Only the first character of each trigger string counts: "}" and ";;" give the set {'}',
        // ';'}.
        val triggerCharacters = mutableSetOf(options.firstTriggerCharacter[0]).apply {
            options.moreTriggerCharacter?.forEach {
                add(it[0])
            }
        }

        // Any character outside the trigger set ends processing before settings are read or a
        // request is built.
        if (charTyped !in triggerCharacters) return

        val fileType = file.fileType

        val editorSettings = EditorSettingsExternalizable.getInstance()

        val codeStyleSettings = CodeStyle.getSettings(file)
        val formattingOptions = FormattingOptions().apply {
            isInsertSpaces = !codeStyleSettings.useTabCharacter(fileType)
            tabSize = codeStyleSettings.getTabSize(fileType)
            isInsertFinalNewline = editorSettings.isEnsureNewLineAtEOF
            isTrimFinalNewlines = editorSettings.isRemoveTrailingBlankLines
            // Any strip setting other than "None" turns on trimming of trailing whitespace.
            isTrimTrailingWhitespace = editorSettings.stripTrailingSpaces != "None"
        }

        val uri = DocumentUri.of(virtualFile)

        val positionEncoding = serverConfiguration.positionEncoding
        // The caret offset is converted with the server's own position encoding, so the line and
        // column match how that server counts characters.
        val position = positionEncoding.toPosition(
            editor.document,
            editor.caretModel.offset
        )

        // The stamp is read before the request is built, so the request records the document
        // version that the position was computed against.
        val modificationStamp = editor.document.modificationStamp

        val request = FormattingRequest(
            editor,
            modificationStamp,
            project,
            serverConfiguration,
            uri,
            position,
            charTyped,
            formattingOptions,
        )

        serverConfiguration.sendRequest(
            request
        )
    }
}
