package dev.j_a.ide.lsp.api.serverCapabilities

import com.google.gson.Gson
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * A feature that a server offers statically in its [ServerCapabilities], or dynamically through
 * `client/registerCapability` under [method].
 *
 * @param optionsClass the options a registration of [method] carries
 * @param staticValue reads the static capability (a boolean, an [Either] or options)
 * @param accepts whether the options provide this feature (e.g. a resolve provider flag)
 */
class ServerFeature<T : Any>(
    val method: String,
    val optionsClass: Class<T>,
    private val staticValue: (ServerCapabilities) -> Any?,
    private val accepts: (T) -> Boolean = { true },
) {
    /** The options of the server's static capability, or null when it does not offer the feature. */
    fun staticOptions(capabilities: ServerCapabilities): T? = convert(staticValue(capabilities))

    /** The options of a registration of [method]; a registration without options offers the feature. */
    fun registeredOptions(registerOptions: Any?): T? = convert(registerOptions ?: true)

    // Null or false means the feature is not offered, and true means default options. Other values
    // are copied through Gson into [optionsClass]. Options that fail [accepts] also give null.
    private fun convert(value: Any?): T? = when (value) {
        null, false -> null
        // [optionsClass] must have a no-argument constructor, or this throws.
        true -> optionsClass.getDeclaredConstructor().newInstance()
        is Either<*, *> -> convert(value.get())
        else -> optionsClass.cast(if (optionsClass.isInstance(value)) value else gson.fromJson(gson.toJsonTree(value), optionsClass))
    }?.takeIf(accepts)

    override fun toString(): String = method

    companion object {
        /**
         * The LSP4J message Gson, so options convert with the same adapters as messages do.
         */
        internal val gson: Gson = MessageJsonHandler(emptyMap()).gson
    }
}
