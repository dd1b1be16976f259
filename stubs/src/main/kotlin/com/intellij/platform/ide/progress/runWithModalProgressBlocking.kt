// Stand-in for IntelliJ's com.intellij.platform.ide.progress.runWithModalProgressBlocking: prints the title,
// runs the action to completion and, on the EDT, keeps running EDT events meanwhile as a modal progress does.
package com.intellij.platform.ide.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
    println("[progress] $title")
    val application = ApplicationManager.getApplication()
    if (!application.isDispatchThread) return runBlocking(block = action)
    val result = kotlinx.coroutines.GlobalScope.async(Dispatchers.Default, block = action)
    application.pumpEventsUntil { result.isCompleted }
    return runBlocking { result.await() }
}
