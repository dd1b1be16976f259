/*
 * Runs a file-operation handler against the configuration's server through sendRequestAsync,
 * passing the configuration and file list on unchanged.
 */
package dev.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

internal object ServerRequestCoroutine {
  /**
   * DeleteFilesCoroutine and RenameFilesCoroutine match this handler type through their invoke
   * signatures.
   */
  suspend operator fun <FileOperation : Any?> invoke(
    configuration: LanguageServerConfiguration<*>,
    handler:
      suspend (SuspendingLanguageServer<*>, LanguageServerConfiguration<*>, List<FileOperation>) -> Unit,
    files: List<FileOperation>,
  ) {
    configuration.sendRequestAsync { server ->
      handler(server, configuration, files)
    }
  }
}
