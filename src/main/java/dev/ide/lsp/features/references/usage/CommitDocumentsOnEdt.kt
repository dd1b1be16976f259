/*
 * Commits all pending documents of the handler's project from a coroutine and reports whether the
 * commit finished.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.EDT
import com.intellij.psi.PsiDocumentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LanguageServerFindUsagesHandler.commitDocumentsOnEdt(): Boolean =
  withContext(Dispatchers.EDT) {
    // Runs inside the EDT context, because committing documents under progress must happen on that
    // thread.
    PsiDocumentManager.getInstance(project).commitAllDocumentsUnderProgress()
  }
