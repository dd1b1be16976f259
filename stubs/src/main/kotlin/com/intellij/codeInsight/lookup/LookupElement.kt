// Stand-in for IntelliJ's com.intellij.codeInsight.lookup.LookupElement and LookupElementBuilder.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.util.UserDataHolderBase

/**
 * This base class has no lookup string, which IntelliJ's abstract LookupElement requires.
 */
open class LookupElement(val `object`: Any) : UserDataHolderBase()

data class LookupElementBuilder(val obj: Any, val lookupString: String, val presentableText: String = lookupString, val typeText: String? = null) :
    LookupElement(obj) {
    fun withPresentableText(text: String) = copy(presentableText = text)
    fun withTypeText(text: String?) = copy(typeText = text)

    companion object {
        fun create(obj: Any, lookupString: String) = LookupElementBuilder(obj, lookupString)
    }
}
