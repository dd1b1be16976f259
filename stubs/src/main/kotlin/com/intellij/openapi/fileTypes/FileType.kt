// Stand-in for IntelliJ's com.intellij.openapi.fileTypes.FileType: a file type named by its extension.
package com.intellij.openapi.fileTypes

open class FileType(val defaultExtension: String) {
    val name: String get() = defaultExtension.uppercase().ifEmpty { "PLAIN_TEXT" }

    override fun equals(other: Any?): Boolean = other is FileType && other.defaultExtension == defaultExtension
    override fun hashCode(): Int = defaultExtension.hashCode()
    override fun toString(): String = name
}
