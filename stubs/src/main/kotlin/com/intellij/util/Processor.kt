// Stand-in for IntelliJ's com.intellij.util.Processor (false stops a search), QueryExecutor, Query, CommonProcessors.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}

fun interface QueryExecutor<Result, Param> {
    fun execute(queryParameters: Param, consumer: Processor<in Result>): Boolean
}

interface Query<T> {
    fun findAll(): Collection<T>
    fun findFirst(): T?
    fun forEach(consumer: Processor<in T>): Boolean
}

object CommonProcessors {
    class FindFirstProcessor<T> : Processor<T> {
        var foundValue: T? = null

        override fun process(t: T): Boolean {
            foundValue = t
            return false
        }
    }
}
