package dev.j_a.ide.lsp.api.descriptor

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import org.eclipse.lsp4j.ConfigurationItem

/**
 * The settings that the client answers to `workspace/configuration`.
 *
 * @param settings the settings tree; an item's section (`a.b`) selects a subtree
 */
open class ClientConfiguration(private val settings: JsonObject = JsonObject()) {
    /** The settings of [item]'s section, the whole tree without a section, and null for an unknown section. */
    open fun getConfigurationValue(item: ConfigurationItem): Any {
        val section = item.section ?: return settings
        var value: JsonElement = settings
        // For section a.b the value is settings[a][b]; a missing part or a non-object on the way
        // gives JsonNull.
        for (part in section.split('.')) {
            value = (value as? JsonObject)?.get(part) ?: return JsonNull.INSTANCE
        }
        return value
    }
}
