// Stand-in for IntelliJ's com.intellij.openapi.diagnostic.Logger: prints warnings and errors to
// standard error; debug output only with -Didea.debug=true.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
    open val isDebugEnabled: Boolean get() = System.getProperty("idea.debug") == "true"

    fun debug(message: String) {
        if (isDebugEnabled) print("DEBUG", message, null)
    }

    fun debug(message: String, t: Throwable?) {
        if (isDebugEnabled) print("DEBUG", message, t)
    }

    fun info(message: String) = print("INFO", message, null)

    fun warn(message: String) = print("WARN", message, null)

    fun warn(message: String, t: Throwable?) = print("WARN", message, t)

    fun warn(t: Throwable) = print("WARN", t.toString(), t)

    fun error(message: String) = print("ERROR", message, null)

    fun error(message: String, t: Throwable?) = print("ERROR", message, t)

    fun error(t: Throwable) = print("ERROR", t.toString(), t)

    /**
     * Writes every level to standard error, unlike IntelliJ, which passes messages to its
     * configured logging backend.
     */
    private fun print(level: String, message: String, t: Throwable?) {
        System.err.println("$level [$category] $message")
        t?.printStackTrace()
    }

    companion object {
        @JvmStatic
        fun getInstance(category: String): Logger = Logger(category)

        @JvmStatic
        fun getInstance(type: Class<*>): Logger = Logger(type.name)
    }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
