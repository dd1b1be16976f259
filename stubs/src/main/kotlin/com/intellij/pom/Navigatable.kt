// Stand-in for IntelliJ's com.intellij.pom.Navigatable: something the IDE can open the editor at.
package com.intellij.pom

interface Navigatable {
    fun navigate(requestFocus: Boolean)
}
