package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.eclipse.lsp4j.TextDocumentIdentifier
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths

/**
 * The URI of a document as the language server knows it, e.g. `file:///home/user/main.c`.
 *
 * URIs of the same file compare equal, whatever their escaping.
 */
class DocumentUri private constructor(
    /** The URI in its normalized form, as sent to the server. */
    val uri: String,
) {
    /** The file system path of a `file` URI, else the URI itself. */
    val uriPath: String
        get() = toPath()?.toString() ?: uri

    fun asIdentifier(): TextDocumentIdentifier = TextDocumentIdentifier(uri)

    fun findVirtualFile(): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(toPath()?.let { "file://" + it.toString().replace('\\', '/') } ?: uri)

    fun findPsiFile(project: Project): PsiFile? = findVirtualFile()?.let { PsiManager.getInstance(project).findFile(it) }

    /**
     * Null for a URI that is not `file`, or one that Paths cannot map.
     */
    private fun toPath(): Path? = runCatching { Paths.get(URI(uri)) }.getOrNull()

    /**
     * Equality compares the normalized string only, so both sides must come through of() for equal
     * files to match.
     */
    override fun equals(other: Any?): Boolean = other is DocumentUri && other.uri == uri
    override fun hashCode(): Int = uri.hashCode()
    override fun toString(): String = uri

    companion object {
        /**
         * Local files go through the path form so they match what the server sends. Other files
         * keep the IDE's URL.
         */
        @JvmStatic
        fun of(file: VirtualFile): DocumentUri = if (file.isInLocalFileSystem) of(file.toNioPath()) else DocumentUri(file.url)

        @JvmStatic
        fun of(path: Path): DocumentUri =
            DocumentUri(URI("file", "", path.toAbsolutePath().normalize().toString().replace('\\', '/').let { if (it.startsWith('/')) it else "/$it" }, null, null).toASCIIString())

        /** Parses a URI sent by the server; `file` URIs are normalized so that equal files give equal URIs. */
        @JvmStatic
        fun of(uri: String): DocumentUri {
            val path = runCatching { Paths.get(URI(uri)) }.getOrNull()
            return if (path != null) of(path) else DocumentUri(uri)
        }

        /** The LSP version of [document]: it grows with every change of the document. */
        @JvmStatic
        fun lspVersionOf(document: Document): Int = document.modificationStamp.toInt()
    }
}
