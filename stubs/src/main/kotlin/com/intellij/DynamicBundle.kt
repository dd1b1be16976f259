// Stand-in for IntelliJ's com.intellij.DynamicBundle: only the IDE's locale.
package com.intellij

import java.util.Locale

open class DynamicBundle {
    companion object {
        /** The locale of the IDE's user interface: the JVM's default locale. */
        @JvmStatic
        fun getLocale(): Locale = Locale.getDefault()
    }
}
