// Stand-in for IntelliJ's coroutine read and write actions (com.intellij.openapi.application).
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [action] under the process-wide read lock. */
suspend fun <T> readAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(action)

/** Runs [action] on the EDT under the process-wide write lock. */
suspend fun <T> writeAction(action: () -> T): T =
    withContext(Dispatchers.EDT) { ApplicationManager.getApplication().runWriteAction(action) }
