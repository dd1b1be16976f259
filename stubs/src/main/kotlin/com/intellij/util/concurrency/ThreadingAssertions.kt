// Stand-in for IntelliJ's com.intellij.util.concurrency.ThreadingAssertions: checks the threading facts of
// the stand-in's Application and throws when one fails.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object ThreadingAssertions {
    private val application get() = ApplicationManager.getApplication()

    @JvmStatic
    fun assertEventDispatchThread() = check(application.isDispatchThread) { "Access is allowed from the event dispatch thread only" }

    @JvmStatic
    fun assertBackgroundThread() = check(!application.isDispatchThread) { "Access from the event dispatch thread is not allowed" }

    @JvmStatic
    fun assertReadAccess() = check(application.isReadAccessAllowed) { "Read access is allowed from inside read-action only" }

    @JvmStatic
    fun assertNoReadAccess() = check(!application.isReadAccessAllowed) { "Must not be executed under read action" }

    @JvmStatic
    fun assertWriteAccess() = check(application.isWriteAccessAllowed) { "Write access is allowed inside write-action only" }
}
