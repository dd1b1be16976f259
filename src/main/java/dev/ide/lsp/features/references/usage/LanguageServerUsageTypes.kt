package dev.ide.lsp.features.references.usage

import com.intellij.usages.impl.rules.UsageType
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle

/**
 * The usage types used by the references handler.
 */
internal object LanguageServerUsageTypes {
  private val referenceType = UsageType(LanguageServerMessageBundle.lazyI18n("language.server.usage.type.reference"))

  @JvmStatic
  val reference
    get() = referenceType
}
