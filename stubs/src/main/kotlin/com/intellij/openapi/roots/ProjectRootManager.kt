// Stand-in for IntelliJ's com.intellij.openapi.roots.ProjectRootManager: the content roots of a project,
// at first its base directory.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class ProjectRootManager(private val project: Project) {
    private val roots = CopyOnWriteArrayList(listOf(project.baseDir))

    val contentRoots: Array<VirtualFile> get() = roots.toTypedArray()

    /** Adds a content root, as a change of the project's modules does. */
    fun addContentRoot(root: VirtualFile) {
        val publisher = project.messageBus.syncPublisher(ModuleRootListener.TOPIC)
        publisher.beforeRootsChange(ModuleRootEvent())
        roots.addIfAbsent(root)
        publisher.rootsChanged(ModuleRootEvent())
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectRootManager = project.getService(ProjectRootManager::class.java)
    }
}
