// Stand-in for IntelliJ's com.intellij.usageView.UsageInfo: a usage that find usages found, at an element.
package com.intellij.usageView

/**
 * isNonCodeUsage is dropped here; IntelliJ keeps it as a public field.
 */
open class UsageInfo(val element: com.intellij.psi.PsiElement?, isNonCodeUsage: Boolean)
