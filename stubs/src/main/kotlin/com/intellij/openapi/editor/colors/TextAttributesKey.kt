// Stand-in for IntelliJ's com.intellij.openapi.editor.colors.TextAttributesKey: a named look of text in color schemes.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
    companion object {
        @JvmStatic
        fun createTextAttributesKey(externalName: String) = TextAttributesKey(externalName)
    }
}
