// Stand-in for IntelliJ's com.intellij.util.Processor and QueryExecutor: a consumer of search results (false
// stops the search), and a contributor of results to a search (false when its consumer stopped it).
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}

fun interface QueryExecutor<Result, Param> {
    fun execute(queryParameters: Param, consumer: Processor<in Result>): Boolean
}
