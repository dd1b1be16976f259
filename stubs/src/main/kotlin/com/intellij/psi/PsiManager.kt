// Stand-in for IntelliJ's com.intellij.psi.PsiManager: the PSI file of a virtual file.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiFileImpl

class PsiManager(val project: Project) {
    /**
     * Builds a new PSI file on each call, unlike IntelliJ, which hands back one cached instance.
     */
    fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory || !file.isValid) null else PsiFileImpl(project, file)

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
    }
}
