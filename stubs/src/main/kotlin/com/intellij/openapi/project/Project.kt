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

    @Volatile
    private var disposed = false
    override val isDisposed: Boolean get() = disposed

    val baseDir: VirtualFile get() = LocalFileSystem.getInstance().findFileByPath(basePath)!!

    fun dispose() {
        disposed = true
    }

    init {
        ProjectManager.getInstance().projects += this
    }

    override fun toString(): String = "Project($name)"
}

fun Project.guessProjectDir(): VirtualFile? = baseDir
