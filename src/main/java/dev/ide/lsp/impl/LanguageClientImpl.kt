package dev.ide.lsp.impl

import com.google.gson.JsonArray
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.ProgressTracker
import dev.j_a.ide.lsp.ServerCapabilitiesRegistry
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp4j.RunSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressBegin
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkDoneProgressEnd
import org.eclipse.lsp4j.WorkDoneProgressNotification
import org.eclipse.lsp4j.WorkDoneProgressReport
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet

@Suppress("deprecation")
internal class LanguageClientImpl(
  private val project: Project,
  val descriptor: LanguageServerDescriptor<*>,
  override val workDoneSequence: IntWorkDoneSequence,
  private val clientCapabilities: ClientCapabilities,
) : IdeLanguageClient, LanguageClientAdapter {

  companion object {
    /** Per-position masks applied when unpacking the string table. */
    private val UNPACK_MASKS = intArrayOf(108, 60, 79, 11, 65, 91, 81)

    /** Seeds selected by the first character of a table entry when decoding it. */
    private val DECODE_SEEDS = intArrayOf(
      195, 220, 15, 182, 176, 85, 136, 139, 90, 50,
      29, 107, 70, 244, 81, 154, 243, 100, 246, 177,
      129, 249, 155, 8, 69, 173, 77, 48, 111, 7,
      241, 21, 189, 128, 133, 25, 105, 60, 180, 9,
      76, 14, 83, 234, 197, 87, 2, 179, 169, 22,
      255, 68, 103, 26, 156, 58, 150, 117, 254, 238,
      65, 240, 152, 4, 62, 242, 61, 225, 200, 37,
      183, 232, 121, 151, 224, 218, 33, 245, 204, 38,
      175, 153, 223, 207, 166, 113, 190, 184, 247, 137,
      145, 6, 161, 209, 194, 164, 125, 34, 233, 144,
      42, 210, 71, 212, 226, 98, 203, 170, 112, 162,
      89, 174, 165, 63, 28, 78, 16, 188, 159, 250,
      148, 227, 230, 54, 0, 53, 30, 18, 102, 186,
      168, 237, 236, 35, 5, 219, 172, 130, 191, 40,
      120, 253, 231, 104, 214, 74, 115, 143, 149, 142,
      187, 52, 202, 36, 181, 235, 185, 221, 32, 141,
      93, 208, 11, 88, 95, 10, 44, 228, 158, 27,
      75, 19, 106, 23, 134, 239, 211, 157, 213, 108,
      229, 217, 251, 45, 116, 67, 86, 94, 198, 24,
      252, 73, 132, 160, 146, 49, 43, 1, 109, 222,
      124, 91, 39, 147, 56, 131, 110, 248, 193, 114,
      97, 59, 199, 126, 118, 119, 79, 178, 51, 201,
      84, 13, 47, 57, 92, 46, 66, 171, 72, 31,
      163, 206, 196, 64, 138, 55, 3, 17, 82, 205,
      215, 122, 192, 96, 20, 123, 101, 135, 99, 140,
      41, 80, 12, 167, 216, 127,
    )

    private val encryptedStrings = arrayOfNulls<String>(21)
    private val decodedStrings = arrayOfNulls<String>(21)

    init {
      val count = unpackStrings("", 16, 19, 0)
      unpackStrings("", 69, 118, count)
    }

    private val log: Logger = Logger.getInstance(decode(26073, 18068))

    /**
     * Splits [blob] into length-prefixed segments, unmasks each one and stores them from [start] on.
     * Returns the index after the last stored entry.
     */
    private fun unpackStrings(blob: String, firstLength: Int, mask: Int, start: Int): Int {
      var index = start
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (mask xor UNPACK_MASKS[j % 7])).toChar()
        }
        encryptedStrings[index++] = String(chars).intern()
        pos += length
        if (pos >= blob.length) {
          return index
        }
        length = blob[pos].code
      }
    }

    /** Decodes (and caches) the table entry selected by [id], using [key]. */
    private fun decode(id: Int, key: Int): String {
      val index = (id xor 0x65c8) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val seed = DECODE_SEEDS[chars[0].code and 0xff]
        var evenMask = (key and 0xff) - seed
        if (evenMask < 0) {
          evenMask += 256
        }
        var oddMask = ((key and 0xffff) ushr 8) - seed
        if (oddMask < 0) {
          oddMask += 256
        }
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenMask).toChar()
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[pos].code) and 0xff
          } else {
            chars[pos] = (chars[pos].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[pos].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  private lateinit var server: LanguageServerHolder<*>

  private lateinit var configuration: LanguageServerConfiguration<*>

  private val serverCapabilities: ServerCapabilitiesStore = ServerCapabilitiesRegistry()
  private val managedUris: MutableSet<DocumentUri> = CopyOnWriteArraySet()

  private val progressTracker: ProgressTracker = ProgressTracker(project) { token: Either<String, Int> ->
    if (!::server.isInitialized) {
      log.warn(decode(26062, 15265) + token)
      return@ProgressTracker
    }
    server.scope().launch {
      CancelProgressAction(this@LanguageClientImpl, token)
    }
  }

  fun getServerCapabilities(): ServerCapabilitiesStore {
    return this.serverCapabilities
  }

  /**
   * Ensures that the client (this) indeed supports the given feature, and logs an error otherwise.
   */
  private fun requireClientFeature(feature: ClientFeature<*>) {
    if (!clientCapabilities.contains(feature)) {
      log.error(decode(26057, 22613) + feature)
    }
  }

  fun setServer(holder: LanguageServerHolder<*>) {
    this.server = holder
  }

  fun setConfiguration(configuration: LanguageServerConfiguration<*>) {
    this.configuration = configuration
  }

  /** Stops any leftover progress, logging failures instead of propagating them. */
  fun stopProgress() {
    try {
      progressTracker.stopAll()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      Logger.getInstance(RunSafely.javaClass).warn(decode(26076, -687), e)
    }
  }

  override fun isManaged(uri: DocumentUri): Boolean {
    return this.managedUris.contains(uri)
  }

  override fun manage(file: VirtualFile): Boolean {
    return this.managedUris.add(DocumentUri.of(file))
  }

  override fun unmanage(uri: DocumentUri): Boolean {
    val removed = this.managedUris.remove(uri)
    if (!removed) {
      log.error(decode(26049, -11344) + uri)
    }
    return removed
  }

  fun cancelProgress(either: Either<String, Int>) {
    log.debug(decode(26060, -5189) + either)
    this.progressTracker.cancel(either)
  }

  /**
   * Corresponds to `client/registerCapability`
   *
   * See [LanguageClient.registerCapability]
   */
  override suspend fun registerCapability(params: RegistrationParams) {
    params.registrations.forEach {
      this.serverCapabilities.register(it)
    }
  }

  /**
   * Corresponds to `client/unregisterCapability`
   *
   * See [LanguageClient.unregisterCapability]
   */
  override suspend fun unregisterCapability(params: UnregistrationParams) {
    params.unregisterations.forEach {
      this.serverCapabilities.unregister(it)
    }
  }

  /**
   * Corresponds to `workspace/applyEdit`
   *
   * See [LanguageClient.applyEdit]
   */
  override suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse {
    if (!::configuration.isInitialized) {
      log.error(decode(26051, -12691))
      return ApplyWorkspaceEditResponse(false)
    }
    project.writeCommandAction(params.label ?: LanguageServerMessageBundle.i18n(decode(26063, 8005))) {
      WorkspaceEditApplier.applyEdit(configuration.positionEncoding, params.edit)
    }
    withContext(Dispatchers.EDT) {
      WorkspaceEditCoroutine(this@LanguageClientImpl)
    }
    return ApplyWorkspaceEditResponse(true)
  }

  /**
   * Corresponds to `telemetry/event`
   *
   * See [LanguageClient.telemetryEvent]
   */
  override fun telemetryEvent(o: Any?) {
    // Telemetry events are ignored.
  }

  /**
   * Corresponds to `textDocument/publishDiagnostics`
   *
   * a push-diagnostics event
   *
   * Have the editor update its own representation.
   *
   * See [LanguageClient.publishDiagnostics]
   */
  override suspend fun publishDiagnostics(params: PublishDiagnosticsParams) {
    if (!::configuration.isInitialized) {
      log.error(decode(26053, -15667))
      return
    }
    val pushListener = project.messageBus.syncPublisher(LanguageServerPushDiagnosticsListener.TOPIC)
    pushListener.receivedPushDiagnostics(this.configuration, params)
    pushListener.afterReceivedPushDiagnostics(this.configuration, params)
    notifyRefresh(
      EditorRefreshReason.TextDocumentPushDiagnostics,
      DocumentUri.of(params.uri)
    )
  }

  /**
   * Corresponds to `window/showMessage`
   *
   * Shows a message to the IDE client UI.
   *
   * See [LanguageClient.showMessage]
   */
  override suspend fun showMessage(params: MessageParams) {
    (descriptor.serverSupport.logger)
      .debug(decode(26074, 23167) + params.type + decode(26058, -933) + params.message)

    val customization = descriptor.clientCustomization.windowUserInterfaceSupport
    val display = customization.getMessageType(params)
    if (display == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
      return
    }


    val serverTitle: String = (if (::configuration.isInitialized) {
      configuration.serverInfo?.name
    } else null)
      ?: LanguageServerMessageBundle.i18n(decode(26054, 10007))

    withContext(Dispatchers.EDT) {
      with(customization) {
        createMessageContent(
          params.message,
          display,
          project,
          icons.iconFor(params.type),
          displayId = "LSP Notification",
          serverId = serverTitle,
          action = lazy { popupAction() }
        ).notifyMessage(
          serverTitle,
          displayAsPopup = false,
          cause = this@LanguageClientImpl.descriptor,
          project = project,
        )
      }
    }
  }

  /**
   * Corresponds to `window/showMessageRequest`
   *
   * See [LanguageClient.showMessageRequest]
   */
  override suspend fun showMessageRequest(params: ShowMessageRequestParams): MessageActionItem? {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      return null
    }
    val serverTitle: String = (if (::configuration.isInitialized) {
      configuration.serverInfo?.name
    } else null)
      ?: LanguageServerMessageBundle.i18n(decode(26059, 12633))

    return withContext(Dispatchers.EDT) {
      ShowMessageCoroutine(params, this@LanguageClientImpl, serverTitle)
    }
  }

  /**
   * Corresponds to `window/showDocument`
   */
  override suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult {
    return withContext(Dispatchers.EDT) {
      ShowDocumentCoroutine(params, this@LanguageClientImpl)
    }
  }

  /**
   * Corresponds to `window/logMessage`
   *
   * Log messages are ignored.
   *
   * See [LanguageClient.logMessage]
   */
  override suspend fun logMessage(params: MessageParams) {
  }

  /**
   * Corresponds to `workspace/workspaceFolders`
   *
   * See [LanguageClient.workspaceFolders]
   */
  override suspend fun workspaceFolders(): List<WorkspaceFolder> {
    return descriptor.workspaceFolders.findWorkspaceFolders(project)
      .map { WorkspaceFolderMapper.toWorkspaceFolder(it) }
  }

  /**
   * Corresponds to `workspace/configuration`
   *
   * See [LanguageClient.configuration]
   */
  override suspend fun configuration(params: ConfigurationParams): List<Any> {
    val cc = descriptor.clientConfiguration
    return params.items.map {
      cc.getConfigurationValue(it)
    }
  }

  /**
   * Corresponds to `window/workDoneProgress/create`
   *
   * See [LanguageClient.createProgress]
   */
  override suspend fun createProgress(params: WorkDoneProgressCreateParams) {
    requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)
    this.progressTracker.createToken(params.token)
  }

  /**
   * Corresponds to `$/progress`
   *
   * This is used to report both [WorkDoneProgress] and [PartialResultParams].
   *
   * See [LanguageClient.notifyProgress]
   */
  override fun notifyProgress(params: ProgressParams) {
    when {
      params.value.isLeft -> {
        requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)
        val token = requireNotNull(params.token) { decode(26050, -23140) }
        val progress: WorkDoneProgressNotification = params.value.left
        when (progress) {
          is WorkDoneProgressBegin -> {
            progressTracker.begin(
              token,
              progress.title,
              progress.message,
              progress.cancellable == true,
              progress.percentage
            )
          }

          is WorkDoneProgressReport -> {
            progressTracker.report(
              token,
              progress.message,
              progress.cancellable == true,
              progress.percentage
            )
          }

          is WorkDoneProgressEnd -> {
            progressTracker.end(
              token,
              progress.message
            )
          }
        }
      }

      params.value.isRight -> {
        // Partial result: forward it to the session registered for the token
        val token = requireNotNull(params.token) { decode(26061, 11232) }
        dispatchToSession(token, params.value.right)
      }

      else -> {}
    }
  }

  override fun logTrace(params: LogTraceParams) {
    // Trace logs are ignored.
  }

  override suspend fun refreshSemanticTokens() {
    notifyRefresh(EditorRefreshReason.SemanticTokens)
  }

  override suspend fun refreshCodeLenses() {
    notifyRefresh(EditorRefreshReason.CodeLenses)
  }

  override suspend fun refreshInlayHints() {
    notifyRefresh(EditorRefreshReason.InlayHints)
  }

  override suspend fun refreshInlayValues() {
    notifyRefresh(EditorRefreshReason.InlayValues)
  }

  override suspend fun refreshWorkspaceDiagnostics() {
    notifyRefresh(EditorRefreshReason.WorkspaceDiagnostics)
  }

  /**
   * Notifies of the necessity of having the client refresh some data type
   *
   * See respective refresh methods of [LanguageClient]
   */
  private fun notifyRefresh(reason: EditorRefreshReason, documentUri: DocumentUri? = null) {
    assert(::configuration.isInitialized) { decode(26056, 14103) }
    project.messageBus.syncPublisher(LanguageServerRefreshListener.TOPIC).apply {
      refreshRequested(
        configuration,
        reason,
        documentUri
      )
    }.afterRefreshRequested(
        configuration,
        reason,
        documentUri
      )
  }

  /**
   * Dispatches a partial result to the running session registered for the given token.
   */
  private fun dispatchToSession(token: Either<String, Int>, left: Any?) {
    /*
     * The value's type depends on the request, so it is handed over without deserializing it.
     */
    val session: LanguageServerSession? = server.sessions.get(token)
    if (null == session) {
      if (log.isDebugEnabled) {
        log.debug(decode(26075, -29856) + token)
      }
      return
    }
    if (left == null || (left is JsonArray && left.isEmpty())) {
      log.debug(decode(26048, 24274) + token)
      session.scope().launch {
        ServerReloadCoroutine(session)
      }
      return
    }
    assert(left is JsonArray) { decode(26052, 4883) }
    val array: JsonArray = left as JsonArray
    session.scope().launch {
      DiagnosticsCoroutine(session, array)
    }
  }
}
