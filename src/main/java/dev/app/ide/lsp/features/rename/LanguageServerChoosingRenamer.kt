/*
 * Runs a rename refactoring through language servers for the file and caret taken from an action's
 * data context. The interactive entry point hands the caret context to a lambda under a modal
 * progress, and performInteractiveLanguageServerRename tries each rename-capable server until one
 * yields identifier text and opens the rename dialog. The test entry point takes a ready new name
 * and hands the servers to a search object. sendRenameAndApply sends the rename request, applies
 * the returned workspace edit in a write command and turns failures into notifications. A separate
 * path asks servers for linked editing ranges and starts in-place editing of them, and every
 * user-visible text comes from a lazily filled string table in the companion.
 */
package dev.app.ide.lsp.features.rename

import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.rename.Renamer
import com.intellij.util.concurrency.ThreadingAssertions

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.features.rename.TestableRenamer
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.rename.linkedEditingRange.LinkedEditingRangeTarget
import dev.ide.lsp.impl.WorkspaceEditApplier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.eclipse.lsp4j.LinkedEditingRangeParams
import org.eclipse.lsp4j.LinkedEditingRanges
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior
import org.eclipse.lsp4j.PrepareRenameParams
import org.eclipse.lsp4j.PrepareRenameResult
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.RenameParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.Either3

/**
 * Keeps only the data context; project, editor and file are read from it anew at each call, so a
 * stale context yields an early return instead of an exception. DumbAware lets the platform offer
 * it while indexes are being built.
 */
class LanguageServerChoosingRenamer(private val dataContext: DataContext) : Renamer, TestableRenamer, DumbAware {
    
    /**
     * The label is a message-bundle key taken from the string table, so the text follows the IDE
     * locale.
     */
    override fun getPresentableText(): String {
        return LanguageServerMessageBundle.i18n(
            decodeString(-27560, 30905)
        )
    }
    
    /**
     * Must run on the EDT. It returns silently when the context lacks a project, editor or file.
     */
    override fun performRename() {
        ThreadingAssertions.assertEventDispatchThread()
        
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return
        val file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return
        val document = editor.document
        // The caret offset is captured here, before any server call, so the rename targets where
        // the caret was when the action started.
        val offset = editor.caretModel.offset
        val fileUri = DocumentUri.of(file)
        
        // runWithModalProgressBlocking keeps the EDT blocked until the coroutine finishes, so
        // performRename returns only after the lambda's suspending work is done.
        runWithModalProgressBlocking(
            project,
            LanguageServerMessageBundle.i18n(
                decodeString(-27557, -22593)
            )
        ) {
            InteractiveRenameLambda(this@LanguageServerChoosingRenamer, project, fileUri, file, editor, document, offset)()
        }
    }
    
    /**
     * Test-only variant that skips the dialog and uses newName directly; the assert fails outside
     * unit-test mode only when JVM assertions are enabled.
     */
    override fun performRename(newName: String) {
        assert(ApplicationManager.getApplication().isUnitTestMode) {
            decodeString(-27553, 17125)
        }
        ThreadingAssertions.assertEventDispatchThread()
        
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return
        val file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return
        val document = editor.document
        val offset = editor.caretModel.offset
        val fileUri = DocumentUri.of(file)
        
        // ifEmpty sits in an inline lambda, so its return leaves performRename itself, and no
        // progress is shown when no server can rename this file.
        val configurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { it.supportsRename(file) }
            .ifEmpty { return }
        
        runWithModalProgressBlocking(
            project,
            LanguageServerMessageBundle.i18n(
                decodeString(-27558, -24183)
            )
        ) {
            RenameTargetSearch(configurations, this@LanguageServerChoosingRenamer, fileUri, newName, document, offset).search()
        }
    }
    
    /**
     * The any call stops at the first server that returns true. If every server returns false, or
     * none supports rename, an error is shown on the EDT with a null cause. A
     * ResponseErrorException from one server ends the loop at once, so later servers are not
     * tried, and that exception is passed on to the error display.
     */
    internal suspend fun performInteractiveLanguageServerRename(
        project: Project,
        file: VirtualFile,
        editor: Editor,
        editorOffset: Int,
        fileUri: DocumentUri
    ) {
        val configurations = LanguageServerManager.getInstance(project)
            .findServerConfigurations { it.supportsRename(file) }
        
        // Stays null unless a server request threw, which lets showRenameError tell a server error
        // from "nothing renamable here".
        var lastError: ResponseErrorException? = null
        
        try {
            val documentIdentifier = fileUri.asIdentifier()
            
            val result = configurations.any { configuration ->
                performInteractiveLanguageServerRename(
                    project,
                    configuration,
                    editor,
                    editorOffset,
                    file,
                    documentIdentifier
                )
            }
            
            if (result) {
                return
            }
        } catch (e: ResponseErrorException) {
            lastError = e
        }
        
        withContext(Dispatchers.EDT) {
            showRenameError(editor, lastError)
        }
    }
    
    /**
     * Returns false so the caller moves on to the next server, either when a prepareRename answer
     * is null (under LSP, rename is not valid at that position) or when no identifier text can be
     * found. The position is computed with this server's own encoding, because servers may count
     * characters differently.
     */
    private suspend fun performInteractiveLanguageServerRename(
        project: Project,
        configuration: LanguageServerConfiguration<*>,
        editor: Editor,
        editorOffset: Int,
        virtualFile: VirtualFile,
        documentIdentifier: TextDocumentIdentifier
    ): Boolean {
        val position = readAction { configuration.toPosition(editor, editorOffset) }
        
        // Without prepareRename support the result stays null, and getIdentifierText then falls
        // back to the client's syntax-based identifier search.
        val prepareResult = if (configuration.isSupported(virtualFile, ServerFeatures.TextDocument.prepareRename, null)) {
            configuration.sendRequestAsync(PrepareRenameLambda(documentIdentifier, position)::invoke) ?: return false
        } else null
        
        val identifierText = readAction {
            configuration.getIdentifierText(editor, prepareResult, editorOffset)
        } ?: return false
        
        // The dialog needs the EDT. true is returned once it has been opened, whatever the user
        // then chooses, so no other server is asked.
        withContext(Dispatchers.EDT) {
            renameWithDialog(
                project,
                configuration,
                identifierText,
                documentIdentifier,
                position,
                this@LanguageServerChoosingRenamer
            )
        }
        
        return true
    }
    
    /**
     * Returns true whenever the request completes without a ResponseErrorException, including when
     * the server answers with a null edit, in which case nothing is changed. Returns false after
     * reporting an error notification.
     */
    internal suspend fun sendRenameAndApply(
        configuration: LanguageServerConfiguration<*>,
        identifier: TextDocumentIdentifier,
        position: Position,
        newName: String
    ): Boolean {
        try {
            val workspaceEdit = configuration.sendRequestAsync(RenameRequestLambda(identifier, position, newName)::invoke)
            if (workspaceEdit != null) {
                // Wrapping the edit in one write command lets a single undo revert every file the
                // server touched.
                writeCommandAction(
                    configuration.project,
                    RefactoringBundle.message(
                        decodeString(-27555, -24794)
                    )
                ) {
                    configuration.applyWorkspaceEdit(workspaceEdit)
                }
            }
            return true
        } catch (e: ResponseErrorException) {
            // When the server supplied an error message, it is HTML-escaped and shown with the
            // error code. Otherwise a generic text is used.
            val errorMessage = e.responseError?.message?.let {
                LanguageServerMessageBundle.i18n(
                    decodeString(-27562, 22934),
                    e.responseError.code,
                    MarkupEscaping.escapeForHtml(e.responseError.message)
                )
            } ?: LanguageServerMessageBundle.i18n(
                decodeString(-27556, 27018)
            )
            
            configuration
                .descriptor
                .clientCustomization
                .windowUserInterfaceSupport
                .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
                .createNotification(
                    LanguageServerMessageBundle.i18n(
                        decodeString(-27559, 30345)
                    ),
                    errorMessage,
                    NotificationType.ERROR
                )
                .notify(configuration.project)
            return false
        } catch (e: ReadOnlyModificationException) {
            configuration
                .descriptor
                .clientCustomization
                .windowUserInterfaceSupport
                .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
                .createNotification(
                    LanguageServerMessageBundle.i18n(
                        decodeString(-27563, 1181)
                    ),
                    LanguageServerMessageBundle.i18n(
                        decodeString(-27561, -1551)
                    ),
                    NotificationType.ERROR
                )
                .notify(configuration.project)
            return false
        }
    }
    
    /**
     * Both the server capability and the matching client feature must be enabled. Either one alone
     * returns false.
     */
    private fun LanguageServerConfiguration<*>.supportsRename(file: VirtualFile): Boolean {
        return isSupported(
            file,
            ServerFeatures.TextDocument.rename,
            ClientFeatures.TextDocument.rename
        )
    }
    
    /**
     * Same two-sided check as supportsRename, for linked editing ranges.
     */
    private fun LanguageServerConfiguration<*>.supportsLinkedEditingRange(file: VirtualFile): Boolean {
        return isSupported(
            file,
            ServerFeatures.TextDocument.linkedEditingRange,
            ClientFeatures.TextDocument.linkedEditingRanges
        )
    }
    
    /**
     * Converts an editor offset into the line and character units that this server's negotiated
     * position encoding uses.
     */
    private fun LanguageServerConfiguration<*>.toPosition(editor: Editor, offset: Int): Position {
        return positionEncoding.toPosition(editor.document, offset)
    }
    
    /**
     * Document-based twin of toPosition, for callers that hold a Document instead of an Editor.
     */
    private fun LanguageServerConfiguration<*>.toDocumentPosition(document: Document, offset: Int): Position {
        return positionEncoding.toPosition(document, offset)
    }
    
    /**
     * Maps each prepareRename outcome to the text shown in the dialog. A null result and a
     * default-behavior answer of true both use the client's syntax search at the offset. A bare
     * Range and a PrepareRenameResult both read the text under the server's range, so the result's
     * placeholder is ignored. A default-behavior answer of false yields null, and the caller skips
     * this server.
     */
    private fun LanguageServerConfiguration<*>.getIdentifierText(
        editor: Editor,
        prepareResult: Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>?,
        offset: Int
    ): String? {
        val text = editor.document.charsSequence
        
        return when {
            prepareResult == null -> {
                descriptor.clientCustomization.languageSyntaxSupport
                    .findIdentifierRange(editor.document, offset, null)
                    ?.subSequence(text)?.toString()
            }
            
            prepareResult.isFirst -> {
                positionEncoding.rangeToTextRange(editor.document, prepareResult.first)
                    .subSequence(text)?.toString()
            }
            
            prepareResult.isSecond -> {
                positionEncoding.rangeToTextRange(editor.document, prepareResult.second.range)
                    .subSequence(text)?.toString()
            }
            
            prepareResult.isThird && prepareResult.third.isDefaultBehavior -> {
                descriptor.clientCustomization.languageSyntaxSupport
                    .findIdentifierRange(editor.document, offset, null)
                    ?.subSequence(text)?.toString()
            }
            
            else -> null
        }
    }
    
    private fun LanguageServerConfiguration<*>.applyWorkspaceEdit(workspaceEdit: WorkspaceEdit) {
        WorkspaceEditApplier.applyWorkspaceEdit(positionEncoding, workspaceEdit)
    }

    // LinkedEditingRanges
    internal suspend fun renameWithLinkedEditingRanges(
        project: Project,
        fileUri: DocumentUri,
        file: VirtualFile,
        editor: Editor,
        document: Document,
        offset: Int
    ): Boolean {
        // Asks each server with linked-editing support in turn, stopping at the first one that
        // starts an edit. Returns false when none answers with ranges.
        val configurations = LanguageServerManager
            .getInstance(project)
            .findServerConfigurations { it.supportsLinkedEditingRange(file) }

        return configurations.any {
            // The position is computed per server inside the loop, because each configuration may
            // use a different position encoding.
            val position = readAction {
                it.toDocumentPosition(document, offset)
            }
            val params = LinkedEditingRangeParams().apply {
                textDocument = fileUri.asIdentifier()
                this.position = position
            }
            // A null response makes this server count as unable, and the loop moves on to the next
            // one.
            val result = it.sendRequestAsync { server ->
                server.textDocumentService.linkedEditingRange(params)
            } ?: return@any false
            
            // An empty range list means nothing is linked at the caret, so the next server is
            // tried.
            if (result.ranges.isEmpty()) return@any false
            
            // Only the first range is converted, to read the current text. The full result, with
            // all ranges, goes into the target.
            val textRange = readAction {
                it.linkedRangesToTextRange(document, result)
            }
            val text = readAction { textRange.subSequence(document.charsSequence).toString() }

            // Inside let, the name it refers to the new target and no longer to the configuration.
            // The configuration's id is read before let.
            LinkedEditingRangeTarget(text, DocumentUri.of(file), offset, it.id, result).let {
                withContext(Dispatchers.EDT) {
                    editLinkedRanges(editor, it)
                }
            }

            true
        }
    }
    
    private fun LanguageServerConfiguration<*>.linkedRangesToTextRange(
        document: Document,
        ranges: LinkedEditingRanges
    ): TextRange {
        return positionEncoding.rangeToTextRange(
            document,
            ranges
                .ranges
                .first()
        )
    }

    private companion object {
        // XOR values applied per character position while unpacking the string table
        private val CHUNK_XOR_TABLE = intArrayOf(92, 76, 87, 31, 9, 86, 43)

        // Key offsets selected by the first character of an encoded entry
        private val SEED_TABLE = intArrayOf(
            51, 164, 16, 128, 39, 229, 208, 96, 4, 149,
            203, 98, 36, 84, 106, 127, 13, 143, 244, 33,
            129, 115, 242, 93, 255, 21, 184, 144, 202, 152,
            194, 70, 167, 105, 18, 35, 111, 118, 56, 212,
            123, 19, 190, 214, 181, 90, 177, 246, 155, 59,
            73, 122, 34, 169, 9, 238, 185, 227, 254, 54,
            5, 119, 182, 251, 86, 142, 150, 43, 0, 146,
            226, 28, 23, 68, 253, 27, 71, 147, 162, 215,
            151, 102, 196, 48, 209, 154, 221, 38, 3, 10,
            207, 243, 139, 17, 236, 121, 109, 30, 172, 137,
            240, 133, 223, 41, 189, 241, 25, 7, 101, 131,
            79, 12, 63, 248, 249, 55, 14, 117, 230, 37,
            157, 174, 140, 141, 192, 99, 233, 198, 235, 245,
            58, 206, 156, 62, 75, 80, 91, 199, 22, 138,
            193, 171, 110, 200, 161, 53, 104, 134, 107, 213,
            180, 65, 168, 232, 211, 160, 252, 204, 225, 81,
            1, 166, 205, 178, 72, 76, 97, 216, 247, 2,
            45, 67, 94, 175, 74, 82, 237, 24, 239, 85,
            61, 250, 120, 186, 112, 64, 26, 183, 69, 78,
            100, 89, 103, 6, 52, 44, 92, 218, 66, 20,
            95, 234, 31, 11, 148, 187, 188, 222, 130, 231,
            116, 159, 42, 224, 217, 88, 126, 57, 114, 8,
            60, 135, 145, 136, 132, 201, 210, 49, 165, 113,
            108, 153, 47, 173, 158, 197, 83, 163, 228, 46,
            176, 77, 29, 195, 219, 125, 15, 50, 220, 170,
            32, 191, 179, 124, 87, 40
        )

        /**
         * Holds the entries unpacked by init. Each slot is XOR-masked with the chunk key, not yet
         * with a caller's seed.
         */
        private val encodedStrings: Array<String?>
        /**
         * Per-index cache that decodeString fills on first use. Later calls for the same id return
         * the cached, interned string.
         */
        private val decodedStrings: Array<String?>

        /**
         * Unpacks two data segments into twelve entries. In each segment the first chunk's length
         * is given in code, and every later chunk is preceded by one character holding its length.
         * Trace for the first segment: position goes from -1 to 0, chunk characters 0 to 15 are
         * read, position becomes 16, data[16] gives the next length, and the next chunk starts at
         * 17. The segments and chunk lengths must add up to exactly twelve chunks, or strings
         * overflows or leaves null slots that decodeString later dereferences with !!.
         */
        init {
            val strings = arrayOfNulls<String>(12)
            var count = 0
            var data = ";\u00ed\u00bbz\u00f4C\u0003\u00da\u00fb\u00fd\u00a7\u0092%\u00e0e!\u0001\u001f\u000c\u00b7\u000b\u008b\u00ac\u00af\u00fb\u00e2\u00a7\u0004U\u00cd%"
            var dataLength = ";\u00ed\u00bbz\u00f4C\u0003\u00da\u00fb\u00fd\u00a7\u0092%\u00e0e!\u0001\u001f\u000c\u00b7\u000b\u008b\u00ac\u00af\u00fb\u00e2\u00a7\u0004U\u00cd%"
                .length
            var chunkLength = 16
            var position = -1
            var key = 124
            var lastSegment = false
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character is XORed with the segment key combined with a table value
                    // that repeats every seven positions, counted from the start of the chunk.
                    chars[index] = (chars[index].code xor (key xor CHUNK_XOR_TABLE[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                // After this step position points at the next chunk's length character, or at or
                // past the end of the segment.
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // The flag tells the end of the second segment, which stops the loop, from the end
                // of the first, which loads the second.
                if (lastSegment) {
                    break
                }
                // The second segment restarts at position -1 with its own key and first-chunk
                // length, and its entries continue in the same strings array after those of the
                // first.
                data = "\u00fe\u00d8L8\u00b9\u0087\u00ce\u00d7t\u0080V\u00a0\u00ceM\u00dc\u00d2\u00e3\u00a3\u0092-\u0083\u001d\u00fa\u00e09\u00ce\u001a\u00de>\u001a\u009d\rm\u0087\u0009\u00c1i\u0083\u008e\u0015\u00ac\u0083\u0006S\u00f0\u00ea\u00e7oQ=\u00fa\u00a9\u0019m\u0012\u00aa\u00ea\\-\u000b-\u0015\u001d\u00020c6\u00ec?\u00afJ%\u0099\u00aau\r\u009f\u00a6[\u00dd\u001b;\u00eb\u0012\u001dw0\u00cd69?\u0000Jz\u0091\u00ff6\u00a0\u00cf\u00ae\u0010\u00c1\u0017\u0002D\u00d3\u00abJ\u00f5\u00b0\u008c\u00bbK\u00b3;\u00ad\u00cd\u00fc\u0015\u007fb\u00deYB\"\u00c1\u0016,#\u0016G\u00f2h\u00a7*Y?\u00f3Wz\u00b3J\u001f%\u000b\u00ddLB\u00d8\u0014T\u0096\u0019\u00f1\u0013\u00be\u009b\u00f0\u00ded\u0003<d\u00c1\u0089\u00bfJ\u0000\u00cd\u0080\u0012+\u0087\u00f6\u00d3\u00ee\u00fa\$x)u\u00fd\u001e\u00bb\u009c~)&1\u0001\u0010"
                dataLength = "\u00fe\u00d8L8\u00b9\u0087\u00ce\u00d7t\u0080V\u00a0\u00ceM\u00dc\u00d2\u00e3\u00a3\u0092-\u0083\u001d\u00fa\u00e09\u00ce\u001a\u00de>\u001a\u009d\rm\u0087\u0009\u00c1i\u0083\u008e\u0015\u00ac\u0083\u0006S\u00f0\u00ea\u00e7oQ=\u00fa\u00a9\u0019m\u0012\u00aa\u00ea\\-\u000b-\u0015\u001d\u00020c6\u00ec?\u00afJ%\u0099\u00aau\r\u009f\u00a6[\u00dd\u001b;\u00eb\u0012\u001dw0\u00cd69?\u0000Jz\u0091\u00ff6\u00a0\u00cf\u00ae\u0010\u00c1\u0017\u0002D\u00d3\u00abJ\u00f5\u00b0\u008c\u00bbK\u00b3;\u00ad\u00cd\u00fc\u0015\u007fb\u00deYB\"\u00c1\u0016,#\u0016G\u00f2h\u00a7*Y?\u00f3Wz\u00b3J\u001f%\u000b\u00ddLB\u00d8\u0014T\u0096\u0019\u00f1\u0013\u00be\u009b\u00f0\u00ded\u0003<d\u00c1\u0089\u00bfJ\u0000\u00cd\u0080\u0012+\u0087\u00f6\u00d3\u00ee\u00fa\$x)u\u00fd\u001e\u00bb\u009c~)&1\u0001\u0010"
                    .length
                chunkLength = '\''.code
                position = -1
                key = 115
                lastSegment = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(12)
        }

        /**
         * Maps id to an array slot by XOR and the low 16 bits, then decodes that slot only once
         * and caches it. The entry's first character picks an offset from SEED_TABLE. The seed's
         * low byte and second byte, each reduced by that offset, key the even and odd positions.
         * An id that maps outside 0 to 11 throws ArrayIndexOutOfBoundsException.
         */
        private fun decodeString(id: Int, seed: Int): String {
            val index = (id xor 0xffff945f.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val offset = SEED_TABLE[chars[0].code and 0xff]
                // Subtraction can go negative, and adding 256 wraps it back into 0 to 255. For
                // example, a low byte of 10 with an offset of 30 gives -20, which becomes 236.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key evolves after each character: it is rotated right by three bits
                        // within one byte and then XORed with the decoded character, so each
                        // position depends on every earlier one at the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
