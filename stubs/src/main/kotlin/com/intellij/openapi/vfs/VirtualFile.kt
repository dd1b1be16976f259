// Stand-in for IntelliJ's com.intellij.openapi.vfs.VirtualFile: a local file or directory, identified by
// its path. Changes go through LocalFileSystem, which tells the VFS listeners.
package com.intellij.openapi.vfs

import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Files
import java.nio.file.Path

class VirtualFile internal constructor(nioPath: Path) : UserDataHolderBase() {
    @Volatile
    internal var nioPath: Path = nioPath

    val fileSystem: LocalFileSystem get() = LocalFileSystem.getInstance()
    val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()
    val path: String get() = nioPath.toString()
    val url: String get() = "file://$path"
    val isInLocalFileSystem: Boolean get() = true
    val presentableName: String get() = name
    val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
    val isDirectory: Boolean = Files.isDirectory(nioPath)
    /**
     * Checks the disk on every call, whereas IntelliJ keeps a file valid until its deletion
     * reaches the VFS, as on a refresh.
     */
    val isValid: Boolean get() = Files.exists(nioPath)
    val isWritable: Boolean get() = Files.isWritable(nioPath)
    val length: Long get() = Files.size(nioPath)
    val parent: VirtualFile? get() = nioPath.parent?.let { fileSystem.findFileByNioFile(it) }
    val children: Array<VirtualFile>
        get() = if (!isDirectory) emptyArray() else Files.list(nioPath).use { s ->
            s.sorted().map { fileSystem.findFileByNioFile(it)!! }.toList().toTypedArray()
        }

    fun toNioPath(): Path = nioPath

    fun findChild(name: String): VirtualFile? = fileSystem.findFileByNioFile(nioPath.resolve(name))

    fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

    fun setBinaryContent(content: ByteArray) = fileSystem.writeContent(this, content)

    fun createChildData(requestor: Any?, name: String): VirtualFile = fileSystem.createChild(requestor, this, name, false)

    fun createChildDirectory(requestor: Any?, name: String): VirtualFile = fileSystem.createChild(requestor, this, name, true)

    fun delete(requestor: Any?) = fileSystem.delete(requestor, this)

    fun rename(requestor: Any?, newName: String) = fileSystem.rename(requestor, this, newName)

    fun move(requestor: Any?, newParent: VirtualFile) = fileSystem.move(requestor, this, newParent)

    /**
     * Equal by path here, whereas IntelliJ compares VirtualFile objects by identity.
     */
    override fun equals(other: Any?): Boolean = other is VirtualFile && other.nioPath == nioPath
    override fun hashCode(): Int = nioPath.hashCode()
    override fun toString(): String = "file://$path"

    companion object {
        const val PROP_NAME = "name"
    }
}
