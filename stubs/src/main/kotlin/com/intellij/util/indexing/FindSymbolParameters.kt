// Stand-in for IntelliJ's com.intellij.util.indexing.FindSymbolParameters: the pattern of a go-to popup.
package com.intellij.util.indexing

import com.intellij.openapi.project.Project

class FindSymbolParameters(val completePattern: String, val project: Project)
