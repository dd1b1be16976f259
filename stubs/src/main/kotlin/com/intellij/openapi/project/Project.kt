// Stand-in for IntelliJ's com.intellij.openapi.project.Project: a base directory, project services and
// a message bus.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class Project(basePath: Path) : ComponentManager() {
    val basePath: String = basePath.toAbsolutePath().normalize().toString()
    val name: String = basePath.fileName?.toString() ?: this.basePath

    override val serviceTag: String get() = "projectService"
    override val listenerTag: String get() = "projectListeners"

    val baseDir: VirtualFile get() = LocalFileSystem.getInstance().findFileByPath(basePath)!!

    init {
        // Creating a project registers it as open, unlike IntelliJ, where ProjectManager opens
        // projects.
        ProjectManager.getInstance().projects += this
    }

    override fun toString(): String = "Project($name)"
}
