// Stand-in for IntelliJ's VFS events (com.intellij.openapi.vfs.newvfs.events): what changed, told before
// and after the change.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?) {
    /** The file the event is about; for a creation, null until the file exists. */
    abstract val file: VirtualFile?
    /** The file's path at the time the event was made. */
    abstract val path: String
}

class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String, val isDirectory: Boolean) : VFileEvent(requestor) {
    override val path: String = parent.toNioPath().resolve(childName).toString()
    override val file: VirtualFile? get() = parent.findChild(childName)
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
    override val path: String = file.path
}

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
    override val path: String = file.path
}

class VFilePropertyChangeEvent(
    requestor: Any?,
    override val file: VirtualFile,
    val propertyName: String,
    val oldValue: Any?,
    val newValue: Any?,
) : VFileEvent(requestor) {
    override val path: String = file.path
    val oldPath: String = file.path
    /**
     * Every property change is taken as a rename here; in IntelliJ newPath equals oldPath unless
     * propertyName is PROP_NAME.
     */
    val newPath: String = file.toNioPath().resolveSibling(newValue.toString()).toString()
}

class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val newParent: VirtualFile) : VFileEvent(requestor) {
    override val path: String = file.path
    val oldPath: String = file.path
    val newPath: String = newParent.toNioPath().resolve(file.name).toString()
}
