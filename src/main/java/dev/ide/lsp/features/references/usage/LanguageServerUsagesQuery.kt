package dev.ide.lsp.features.references.usage

import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.openapi.application.ReadActionProcessor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.CommonProcessors
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.concurrency.ThreadingAssertions
import org.jetbrains.annotations.NonNls

/**
 * The search query used to find usages of a symbol.
 */
internal data class LanguageServerUsagesQuery(
  val parameters: UsageSearchParameters,
) : Query<Usage> {
  /**
   * Collects all usages, blocking the calling background thread until the search is done.
   */
  override fun findAll(): Collection<Usage> {
    ThreadingAssertions.assertBackgroundThread()
    return runBlockingCancellable { findAllUsages() }
  }

  override fun findFirst(): Usage? {
    val processor = CommonProcessors.FindFirstProcessor<Usage>()
    forEach(processor)
    return processor.foundValue
  }

  /**
   * Hands every usage to [consumer] inside a read action and stops as soon as it returns false.
   */
  override fun forEach(consumer: Processor<in Usage>): Boolean {
    val processor = ReadActionProcessor.wrapInReadAction(consumer)
    for (usage in findAll()) {
      if (!processor.process(usage)) {
        return false
      }
    }
    return true
  }

  override fun toString(): String = queryLabel + parameters + ""

  private companion object {
    @NonNls private const val queryLabel: String = ""
  }
}
