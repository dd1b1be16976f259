/*
 * Carries out a server's WorkspaceEdit under write access. When documentChanges is present, its
 * entries are taken in order: text edits go through applyTextEdits, and create, rename and delete
 * go through the file system. Otherwise the per-URI changes map is applied. Positions use the
 * server's encoding, missing files and conflicts throw IOException, and commitAllDocuments lets
 * the PSI follow afterwards.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.*
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths
import java.net.URI

/**
 * Applies a [WorkspaceEdit] of a server to the IDE's documents and files; the caller holds write access.
 */
internal object WorkspaceEditApplier {
    /** Applies the document changes in order, else the changes by URI. */
    fun applyWorkspaceEdit(encoding: PositionEncoding, edit: WorkspaceEdit) {
        ThreadingAssertions.assertWriteAccess()
        val documentChanges = edit.documentChanges
        // When both are set, documentChanges wins and changes is ignored.
        if (documentChanges != null) {
            for (change in documentChanges) {
                if (change.isLeft) {
                    applyTextEdits(encoding, change.left.textDocument.uri, change.left.edits)
                } else {
                    applyResourceOperation(change.right)
                }
            }
        } else {
            edit.changes?.forEach { (uri, edits) -> applyTextEdits(encoding, uri, edits) }
        }
    }

    /** Applies [edits] to the document of [uri]; each range refers to the text before any of them. */
    fun applyTextEdits(encoding: PositionEncoding, uri: String, edits: List<TextEdit>) {
        val file = DocumentUri.of(uri).findVirtualFile() ?: throw IOException("No file for $uri")
        val document = FileDocumentManager.getInstance().getDocument(file) ?: throw IOException("No document for $uri")
        // Every range is converted before any replacement, so each one refers to the original
        // text.
        val ranges = edits.map { encoding.rangeToTextRange(document, it.range) }
        // Edits apply from the highest start offset down, so lower offsets stay valid. For equal
        // starts the later edit goes first: inserting A then B at offset 5 applies B, then A,
        // leaving the text as AB.
        edits.indices.sortedWith(compareByDescending<Int> { ranges[it].startOffset }.thenByDescending { it })
            .forEach { document.replaceString(ranges[it].startOffset, ranges[it].endOffset, edits[it].newText) }
    }

    private fun applyResourceOperation(operation: ResourceOperation) {
        when (operation) {
            is CreateFile -> {
                val path = pathOf(operation.uri)
                val existing = LocalFileSystem.getInstance().findFileByNioFile(path)
                if (existing != null) {
                    // overwrite wins over ignoreIfExists and empties the existing document.
                    // Without either option, an existing file is an error.
                    if (operation.options?.overwrite == true) FileDocumentManager.getInstance().getDocument(existing)?.setText("")
                    else if (operation.options?.ignoreIfExists != true) throw IOException("$path already exists")
                    return
                }
                // Missing parent folders are created first.
                directory(path.parent).createChildData(this, path.fileName.toString())
            }
            is RenameFile -> {
                val file = LocalFileSystem.getInstance().findFileByNioFile(pathOf(operation.oldUri)) ?: throw IOException("No file for ${operation.oldUri}")
                val target = pathOf(operation.newUri)
                LocalFileSystem.getInstance().findFileByNioFile(target)?.let { existing ->
                    if (operation.options?.ignoreIfExists == true && operation.options?.overwrite != true) return
                    if (operation.options?.overwrite != true) throw IOException("$target already exists")
                    existing.delete(this)
                }
                // Move and rename are separate steps, each done only when that part of the path
                // differs.
                if (file.parent?.toNioPath() != target.parent) file.move(this, directory(target.parent))
                if (file.name != target.fileName.toString()) file.rename(this, target.fileName.toString())
            }
            is DeleteFile -> {
                val file = LocalFileSystem.getInstance().findFileByNioFile(pathOf(operation.uri))
                if (file == null) {
                    if (operation.options?.ignoreIfNotExists != true) throw IOException("No file for ${operation.uri}")
                    return
                }
                // A folder with children is deleted only with recursive; an empty folder or a file
                // is always deleted.
                if (file.isDirectory && file.children.isNotEmpty() && operation.options?.recursive != true) {
                    throw IOException("${operation.uri} is not empty")
                }
                file.delete(this)
            }
        }
    }

    private fun pathOf(uri: String): Path = Paths.get(URI(DocumentUri.of(uri).uri))

    /** The directory at [path], created with its parents when missing. */
    private fun directory(path: Path): VirtualFile {
        // Walks up to the first existing ancestor, then creates each missing folder on the way
        // back down.
        LocalFileSystem.getInstance().findFileByNioFile(path)?.let { return it }
        val parent = directory(path.parent)
        return parent.createChildDirectory(this, path.fileName.toString())
    }
}

/** After a workspace edit: the PSI follows the edited documents. */
internal fun commitAllDocuments(client: LanguageClientImpl) {
    com.intellij.psi.PsiDocumentManager.getInstance(client.project).commitAllDocuments()
}
