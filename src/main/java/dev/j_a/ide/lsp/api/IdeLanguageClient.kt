package dev.j_a.ide.lsp.api

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence

/**
 * The IDE's side of a server connection: which documents it manages (has opened with the server), and the
 * work-done tokens of the requests it sends.
 */
interface IdeLanguageClient {
    val workDoneSequence: IntWorkDoneSequence

    /**
     * True for a document opened by manage and not yet closed by unmanage.
     */
    fun isManaged(uri: DocumentUri): Boolean

    /** Marks [file] as opened with the server; false when it already was. */
    fun manage(file: VirtualFile): Boolean

    /** Marks [uri] as closed with the server; false when it was not open. */
    fun unmanage(uri: DocumentUri): Boolean
}
