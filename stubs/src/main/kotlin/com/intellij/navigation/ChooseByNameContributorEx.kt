// Stand-in for IntelliJ's ChooseByNameContributorEx, GotoClassContributor and NavigationItem (com.intellij.navigation):
// the names that a go-to popup offers for a pattern, then the items of a name, which open their place.
package com.intellij.navigation

import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters

interface ChooseByNameContributorEx {
    fun processNames(processor: Processor<in String>, parameters: FindSymbolParameters)

    fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters)
}

interface GotoClassContributor {
    fun getQualifiedName(item: NavigationItem): String?

    fun getQualifiedNameSeparator(): String?
}

interface NavigationItem {
    val name: String?

    fun navigate(requestFocus: Boolean)
}
