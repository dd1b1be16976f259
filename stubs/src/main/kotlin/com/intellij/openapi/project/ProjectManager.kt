// Stand-in for IntelliJ's com.intellij.openapi.project.ProjectManager: the open projects (created, not disposed).
package com.intellij.openapi.project

import java.util.concurrent.CopyOnWriteArrayList

class ProjectManager private constructor() {
    internal val projects = CopyOnWriteArrayList<Project>()

    /**
     * Project never reports disposed, so this filter keeps all.
     */
    val openProjects: Array<Project> get() = projects.filter { !it.isDisposed }.toTypedArray()

    companion object {
        private val instance = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager = instance
    }
}
