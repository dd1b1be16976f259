// Stand-in for IntelliJ's com.intellij.model.Symbol: what references resolve to.
package com.intellij.model

interface Symbol {
    fun createPointer(): Pointer<out Symbol>
}
