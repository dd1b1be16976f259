// Stand-in for IntelliJ's com.intellij.model.Symbol and com.intellij.model.Pointer: a symbol that references
// resolve to, and a pointer that gives an object back later.
package com.intellij.model

interface Symbol {
    fun createPointer(): Pointer<out Symbol>
}

fun interface Pointer<T> {
    fun dereference(): T?
}
