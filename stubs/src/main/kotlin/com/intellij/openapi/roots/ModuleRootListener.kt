// Stand-in for IntelliJ's com.intellij.openapi.roots.ModuleRootListener and ModuleRootEvent: told before and
// after the roots of a project change.
package com.intellij.openapi.roots

import com.intellij.util.messages.Topic

interface ModuleRootListener {
    fun beforeRootsChange(event: ModuleRootEvent) {}
    fun rootsChanged(event: ModuleRootEvent) {}

    companion object {
        @JvmField
        val TOPIC: Topic<ModuleRootListener> = Topic("project root changes", ModuleRootListener::class.java)
    }
}

class ModuleRootEvent internal constructor()
