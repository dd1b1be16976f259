// Stand-in for IntelliJ's com.intellij.openapi.vfs.LocalFileSystem: finds local files (one VirtualFile per
// path), and creates, writes, renames, moves and deletes them, telling the VFS listeners before and after
// each change (VirtualFileManager.VFS_CHANGES), as the IDE's VFS events do.
package com.intellij.openapi.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

class LocalFileSystem private constructor() {
    private val files = ConcurrentHashMap<Path, VirtualFile>()

    fun findFileByNioFile(path: Path): VirtualFile? {
        val normalized = path.toAbsolutePath().normalize()
        if (!Files.exists(normalized)) return null
        return files.computeIfAbsent(normalized) { VirtualFile(it) }
    }

    fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Paths.get(path))

    /**
     * No write action is required here, whereas IntelliJ's VFS changes must run inside one.
     */
    private fun change(event: VFileEvent, action: () -> Unit) {
        val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
        publisher.before(listOf(event))
        action()
        publisher.after(listOf(event))
    }

    internal fun createChild(requestor: Any?, parent: VirtualFile, name: String, directory: Boolean): VirtualFile {
        val path = parent.nioPath.resolve(name)
        if (Files.exists(path)) throw IOException("$path already exists")
        change(VFileCreateEvent(requestor, parent, name, directory)) {
            if (directory) Files.createDirectory(path) else Files.createFile(path)
        }
        return findFileByNioFile(path)!!
    }

    internal fun writeContent(file: VirtualFile, content: ByteArray) {
        change(VFileContentChangeEvent(null, file)) { Files.write(file.nioPath, content) }
    }

    internal fun delete(requestor: Any?, file: VirtualFile) {
        change(VFileDeleteEvent(requestor, file)) {
            Files.walk(file.nioPath).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
            files.keys.removeIf { it.startsWith(file.nioPath) }
        }
    }

    internal fun rename(requestor: Any?, file: VirtualFile, newName: String) {
        change(VFilePropertyChangeEvent(requestor, file, VirtualFile.PROP_NAME, file.name, newName)) {
            relocate(file, file.nioPath.resolveSibling(newName))
        }
    }

    internal fun move(requestor: Any?, file: VirtualFile, newParent: VirtualFile) {
        change(VFileMoveEvent(requestor, file, newParent)) { relocate(file, newParent.nioPath.resolve(file.name)) }
    }

    private fun relocate(file: VirtualFile, target: Path) {
        val source = file.nioPath
        Files.move(source, target)
        for ((path, moved) in files.entries.toList()) {
            if (path.startsWith(source)) {
                files.remove(path)
                moved.nioPath = target.resolve(source.relativize(path)).normalize()
                files[moved.nioPath] = moved
            }
        }
    }

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }
}
