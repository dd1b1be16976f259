// Stand-in for IntelliJ's com.intellij.openapi.command.WriteCommandAction and writeCommandAction: a write
// action on the EDT, named for undo.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Project, command name and group are ignored, so no undoable command is recorded, unlike
 * IntelliJ's named commands.
 */
object WriteCommandAction {
    @JvmStatic
    fun runWriteCommandAction(project: Project?, commandName: String?, groupId: String?, runnable: Runnable) {
        val application = ApplicationManager.getApplication()
        application.invokeAndWait { application.runWriteAction(runnable) }
    }

    @JvmStatic
    fun runWriteCommandAction(project: Project?, runnable: Runnable) = runWriteCommandAction(project, null, null, runnable)
}

suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T =
    withContext(Dispatchers.EDT) { ApplicationManager.getApplication().runWriteAction(action) }

@JvmName("projectWriteCommandAction")
suspend fun <T> Project.writeCommandAction(commandName: String, action: () -> T): T = writeCommandAction(this, commandName, action)
