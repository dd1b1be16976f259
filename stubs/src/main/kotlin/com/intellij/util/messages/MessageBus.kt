// Stand-in for IntelliJ's com.intellij.util.messages.MessageBus: topic -> subscribed listeners; a sync
// publisher calls every listener in turn on the caller's thread. Listeners that the plugin descriptors
// declare for a topic are created on the topic's first use.
package com.intellij.util.messages

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.components.ComponentManager
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus internal constructor(private val owner: ComponentManager, private val listenerTag: String) {
    private val subscribers = ConcurrentHashMap<Topic<*>, CopyOnWriteArrayList<Any>>()

    private fun listeners(topic: Topic<*>): CopyOnWriteArrayList<Any> = subscribers.computeIfAbsent(topic) {
        CopyOnWriteArrayList(PluginDescriptors.listeners(listenerTag, topic.listenerClass.name).map {
            owner.instantiate(Class.forName(it))
        })
    }

    fun connect(): MessageBusConnection = MessageBusConnection(this)

    /**
     * The disposable is ignored, so the subscription lasts as long as the bus; IntelliJ ends it
     * when that disposable is disposed.
     */
    fun connect(@Suppress("UNUSED_PARAMETER") parentDisposable: Any): MessageBusConnection = connect()

    internal fun subscribe(topic: Topic<*>, handler: Any) {
        listeners(topic).add(handler)
    }

    fun <L : Any> syncPublisher(topic: Topic<L>): L {
        val proxy = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { self, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance when (method.name) {
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args[0]
                    else -> topic.toString()
                }
            }
            for (listener in listeners(topic)) {
                try {
                    method.invoke(listener, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
            null
        }
        return topic.listenerClass.cast(proxy)
    }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.subscribe(topic, handler)
}
