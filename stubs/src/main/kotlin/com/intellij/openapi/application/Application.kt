// Stand-in for IntelliJ's com.intellij.openapi.application.Application: the event dispatch thread,
// the process-wide read/write lock, application services and the application message bus.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Uses its own daemon thread as the EDT, apart from Swing's event queue, so
 * SwingUtilities.invokeLater never reaches it.
 */
class Application internal constructor() : ComponentManager() {
    /** Set by tests: the IDE runs in unit-test mode. */
    var isUnitTestMode: Boolean = false

    private val lock = ReentrantReadWriteLock()
    private val events = LinkedBlockingQueue<Runnable>()
    private val edt: Thread = Thread({ while (true) runEvent(events.take()) }, "AWT-EventQueue-0").apply {
        isDaemon = true
        start()
    }

    val isDispatchThread: Boolean get() = Thread.currentThread() === edt
    val isReadAccessAllowed: Boolean
        get() = isDispatchThread || lock.readHoldCount > 0 || lock.isWriteLockedByCurrentThread
    val isWriteAccessAllowed: Boolean get() = lock.isWriteLockedByCurrentThread

    fun invokeLater(runnable: Runnable) {
        events.put(runnable)
    }

    fun invokeAndWait(runnable: Runnable) {
        if (isDispatchThread) return runnable.run()
        val done = java.util.concurrent.CompletableFuture<Unit>()
        invokeLater { try { runnable.run(); done.complete(Unit) } catch (t: Throwable) { done.completeExceptionally(t) } }
        try {
            done.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            throw e.cause!!
        }
    }

    /** Runs queued events on the EDT until [done] says so: how a modal progress keeps the UI alive. */
    internal fun pumpEventsUntil(done: () -> Boolean) {
        check(isDispatchThread)
        while (!done()) {
            // Runs every queued event in order, while IntelliJ's modal progress holds back events
            // whose modality state does not allow them.
            events.poll(10, TimeUnit.MILLISECONDS)?.let(::runEvent)
        }
    }

    private fun runEvent(event: Runnable) {
        try {
            event.run()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun <T> runReadAction(computation: () -> T): T {
        lock.readLock().lock()
        try {
            return computation()
        } finally {
            lock.readLock().unlock()
        }
    }

    fun runReadAction(runnable: Runnable) = runReadAction<Unit> { runnable.run() }

    fun <T> runWriteAction(computation: () -> T): T {
        check(isDispatchThread) { "Write access is allowed from the event dispatch thread only" }
        lock.writeLock().lock()
        try {
            return computation()
        } finally {
            lock.writeLock().unlock()
        }
    }

    fun runWriteAction(runnable: Runnable) = runWriteAction<Unit> { runnable.run() }
}
