// Stand-in for IntelliJ's com.intellij.openapi.editor.ex.EditorSettingsExternalizable: the IDE's defaults.
package com.intellij.openapi.editor.ex

/**
 * Fixed defaults; IntelliJ reads saved settings.
 */
class EditorSettingsExternalizable {
    val isEnsureNewLineAtEOF = false
    val isRemoveTrailingBlankLines = false
    val stripTrailingSpaces = "Changed"

    companion object {
        @JvmStatic
        fun getInstance() = EditorSettingsExternalizable()
    }
}
