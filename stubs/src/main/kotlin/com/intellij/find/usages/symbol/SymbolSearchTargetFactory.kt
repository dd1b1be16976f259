// Stand-in for IntelliJ's com.intellij.find.usages.symbol.SymbolSearchTargetFactory: the search target of a symbol.
package com.intellij.find.usages.symbol

import com.intellij.find.usages.api.SearchTarget
import com.intellij.openapi.project.Project

interface SymbolSearchTargetFactory<T> {
    fun searchTarget(project: Project, symbol: T): SearchTarget?
}
