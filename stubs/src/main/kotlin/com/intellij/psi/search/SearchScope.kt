// Stand-in for IntelliJ's com.intellij.psi.search.SearchScope: the files that a search looks in.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

abstract class SearchScope {
    abstract fun contains(file: VirtualFile): Boolean
}
