// Stand-in for IntelliJ's com.intellij.model.Pointer: finds an object again, null when it is gone.
package com.intellij.model

interface Pointer<out T> {
    fun dereference(): T?
}
