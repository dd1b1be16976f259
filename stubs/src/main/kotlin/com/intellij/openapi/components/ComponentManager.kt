// Stand-in for IntelliJ's com.intellij.openapi.components.ComponentManager: services (one instance per
// class, created on first request) and a message bus. Service implementations and declared listeners
// come from the plugin descriptors (META-INF/plugin.xml) on the class path, as in the IDE.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** The plugin.xml tag that declares services: `applicationService`, or `projectService` for project-level managers. */
    internal open val serviceTag: String get() = "applicationService"
    internal open val listenerTag: String get() = "applicationListeners"

    val messageBus: MessageBus by lazy { MessageBus(this, listenerTag) }

    /**
     * Never true here; unlike the IDE, managers are never disposed.
     */
    open val isDisposed: Boolean get() = false

    fun <T : Any> getService(serviceClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services.computeIfAbsent(serviceClass) {
            val implementation = PluginDescriptors.serviceImplementation(serviceTag, serviceClass.name) ?: serviceClass.name
            instantiate(Class.forName(implementation))
        } as T
    }

    /** Creates [type] with a constructor taking this manager, or with no arguments. */
    internal fun instantiate(type: Class<*>): Any {
        type.declaredConstructors.firstOrNull { c -> c.parameterCount == 1 && c.parameterTypes[0].isInstance(this) }
            ?.let { it.isAccessible = true; return it.newInstance(this) }
        return type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
