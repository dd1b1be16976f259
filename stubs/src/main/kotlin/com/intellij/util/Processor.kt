// Stand-in for IntelliJ's com.intellij.util.Processor: takes values until it returns false.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}
