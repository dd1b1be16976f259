// Stand-in for IntelliJ's plugin descriptor loading (com.intellij.ide.plugins): reads the services,
// listeners and extensions that every META-INF/plugin.xml on the class path declares.
package com.intellij.ide.plugins

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object PluginDescriptors {
    private val elements: List<Element> by lazy {
        PluginDescriptors::class.java.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
            val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
            val all = root.getElementsByTagName("*")
            (0 until all.length).map { all.item(it) as Element }
        }
    }

    /** The elements named [tag] anywhere in the descriptors. */
    fun elements(tag: String): List<Element> = elements.filter { it.tagName == tag }

    fun serviceImplementation(tag: String, serviceInterface: String): String? =
        elements(tag).firstOrNull { it.getAttribute("serviceInterface") == serviceInterface }?.getAttribute("serviceImplementation")

    /** Listener classes declared inside [tag] (`projectListeners`, `applicationListeners`) for [topic]. */
    fun listeners(tag: String, topic: String): List<String> =
        elements("listener").filter { (it.parentNode as Element).tagName == tag && it.getAttribute("topic") == topic }
            .map { it.getAttribute("class") }
}
