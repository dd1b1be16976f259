// Stand-in for IntelliJ's com.intellij.openapi.vfs.VirtualFileManager: finds files by URL and names the
// topic of VFS change events.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic
import java.net.URI
import java.nio.file.Paths

class VirtualFileManager private constructor() {
    /** Finds the local file of a `file://` URL (`file:///a/b` and `file:/a/b` alike). */
    fun findFileByUrl(url: String): VirtualFile? {
        // Only file: URLs resolve here; IntelliJ also resolves jar: and other file systems.
        if (!url.startsWith("file:")) return null
        val path = runCatching { Paths.get(URI(url)) }.getOrElse { Paths.get(url.removePrefix("file:").removePrefix("//")) }
        return LocalFileSystem.getInstance().findFileByNioFile(path)
    }

    companion object {
        @JvmField
        val VFS_CHANGES: Topic<BulkFileListener> = Topic("VFS changes", BulkFileListener::class.java)

        private val instance = VirtualFileManager()

        @JvmStatic
        fun getInstance(): VirtualFileManager = instance
    }
}
