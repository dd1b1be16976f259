// Stand-in for IntelliJ's com.intellij.model.Pointer: gives an object back later, or null once it is gone.
package com.intellij.model

fun interface Pointer<out T> {
    fun dereference(): T?
}
