// Stand-in for IntelliJ's com.intellij.find.usages.api.SearchTarget and UsageHandler: what usages are searched for.
package com.intellij.find.usages.api

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation

interface SearchTarget {
    fun createPointer(): Pointer<out SearchTarget>
    fun presentation(): TargetPresentation
    val usageHandler: UsageHandler
}

interface UsageHandler
