/*
 * Builds the LSP initialize request from the client capabilities and the workspace content roots,
 * adding the running IDE's product name and baseline build, this process id, the UI locale,
 * workspace folders and a single root.
 */
package dev.ide.lsp.impl

import com.intellij.DynamicBundle
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ClientInfo
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.WorkspaceFolder

/**
 * Creates [InitializeParams] that will be passed to the LSP server.
 */
internal fun createInitializeParams(
  capabilities: ClientCapabilities,
  workspaceContentRoots: Collection<VirtualFile>
): InitializeParams {
  val params = InitializeParams()
  // Root path and URI are only set when there is exactly one content root
  val firstRoot = workspaceContentRoots.singleOrNull()

  val applicationInfo = ApplicationInfo.getInstance()
  val productName = applicationInfo.versionName
  val buildNumber = applicationInfo.build.baselineVersion
  params.capabilities = capabilities
  params.clientInfo = ClientInfo("$productName${clientNameSuffix}", "$buildNumber")
  params.processId = ProcessHandle.current().pid().toInt()
  params.locale = DynamicBundle.getLocale().toLanguageTag()
  // Folders are sent only when the capabilities set workspaceFolders to true; false or null leaves
  // the field null, otherwise each root becomes one folder labelled by its presentable name.
  params.workspaceFolders = if (capabilities.workspace.workspaceFolders == true) {
    workspaceContentRoots.map { WorkspaceFolder(DocumentUri.of(it).uri, it.presentableName) }
  } else {
    null
  }
  // With two roots, singleOrNull yields null, so rootPath and rootUri stay null while both roots
  // may still go out as workspace folders.
  params.rootPath = firstRoot?.let { DocumentUri.of(it).uriPath }
  params.rootUri = firstRoot?.let { DocumentUri.of(it).uri }

  return params
}

private val clientNameSuffix: String = ""
