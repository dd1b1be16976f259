// Stand-in for IntelliJ's com.intellij.util.ui.EmptyIcon: a blank icon placeholder.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class EmptyIcon private constructor(private val size: Int) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    /**
     * Never scaled, unlike IntelliJ's, which follows UI scale.
     */
    override fun getIconWidth(): Int = size
    override fun getIconHeight(): Int = size

    companion object {
        @JvmField
        val ICON_16: Icon = EmptyIcon(16)
    }
}
