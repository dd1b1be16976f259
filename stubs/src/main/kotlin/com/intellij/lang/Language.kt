// Stand-in for IntelliJ's com.intellij.lang.Language: a language named by an id (here: a file extension).
package com.intellij.lang

open class Language(val id: String) {
    val displayName: String get() = id

    /**
     * Equal by id here; IntelliJ keeps one Language instance per id.
     */
    override fun equals(other: Any?): Boolean = other is Language && other.id == id
    override fun hashCode(): Int = id.hashCode()
    override fun toString(): String = "Language: $id"
}
