/*
 * Connects one project to a language server as its client: the server's requests and notifications
 * arrive here and become IDE work. That work includes write commands for workspace edits,
 * message-bus events for diagnostics and refreshes, EDT calls for messages and documents, and
 * progress-tracker updates. The owner must call setServer and setConfiguration after construction,
 * and several handlers check these late-initialized fields, logging or falling back when they are
 * unset. The logger name, logged texts and some bundle keys come from a string table. The
 * companion object fills that table once at class load and decodes its entries lazily by id and
 * key.
 */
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
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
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
import javax.swing.Icon

/**
 * Holds the state for one connection: the set of managed document URIs, the capabilities the
 * server registered at run time, and the progress tracker, all created with the instance.
 */
@Suppress("deprecation")
internal class LanguageClientImpl(
  internal val project: Project,
  val descriptor: LanguageServerDescriptor<*>,
  override val workDoneSequence: IntWorkDoneSequence,
  private val clientCapabilities: ClientCapabilities,
) : IdeLanguageClient, LanguageClientAdapter {

  /**
   * Shared by all instances; property initializers and the init block run in declaration order, so
   * the table is filled before log needs decode.
   */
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

    /**
     * Unpacked entries indexed by table slot; both arrays reserve 21 slots.
     */
    private val encryptedStrings = arrayOfNulls<String>(21)
    /**
     * Cache of decoded entries; a slot stays null until decode is first asked for it.
     */
    private val decodedStrings = arrayOfNulls<String>(21)

    init {
      // The first blob fills slots from 0 and the returned count becomes the start slot of the
      // second blob, so both blobs form one contiguous table.
      val count = unpackStrings("{\u00c7\u00bd\u00e1\u00a4\u00ba\u00f8\u00c43\u00fc9\u00ce-\u008c~\u00c2\u001c\u00ec\u0088\u00a2:\u00e0\u00a7\u0005\u008e1;EWh\u00aa\u001d\u00b6:\u0096\u001d\u0005\u00ea\u001d\u0087(\u0085b\u00fd\u00ad\u0007v\u00968K\u00e0N)\u001c\u0098-/r\u00ea\u00ef\u00e9\u00a3\u00ff}\u008c\u0019er\u0010\u00ce\u00e3\u00aek\u00b6\u008b\r\u0098\u009cF\u0095\u00a2\u0015\u0014\u00e2@\u00aa\u00dbJS\u00e4\u0094t\u0002\u00f0b\u0003UM=\u00f4\u0015\u00fd\u00d4\u001e\u00a3\u0099\u00ef\u00f7q.\u000e\u00de5)\u0014@\u00b8\u00af\u00a0\u001f\u00ea\u00f3\u00a8\u00a0\r\u0094=\u00ba^\u00b7\u00cbo\u00e8\u00e2\u001de\u00ae\u00b8\u00d9\u008f\u001fF\u00cce\u00c3\u0019\u00ea\u00b2\u00b4e\u00901)\u009c\u0087\n\u00d07\u00f2\u00ebiy\u009fd\u001aD\u007f\u00b48\u0099\u00a6\u0087\u008a2X5\u00bdR\u00e6\u00f6\\0\u00ed\u00e2\u00e4S%>\u0098\u009aV\u001fk\u009fC\u00ba\u00b6\u00c6\u00f8\u00ebt\u00f7&\u00bc\u00a7\u00f2\u0011x\u00deNs-\u00a7O\u00d8\u0082D\u00c1\u0088\u00a1\u0080;J\rt(\u00ceZ\u0097ET\u00f2)\u00c57\u0092e\"\u00f5\u00a6\u00c2\u00c0\u009d1\u00f0\u00d6\u009e\u00ea\u0097\u00d2\u00a8\u0009\u0093\u00a8\u008eR5k\u00e3\u00f67\u00f8\u000b0\u00d1\u0095H\u00ec\u00f1\u00f1\u0000\u001d,\u00c7\u0005RO\u0094c\u00a9Z\u00f2d\u00c7\u00cd\u00f2\u00f9\u008e\u0080\u0085\u00f1\u00d49\r\u0014|p\u001dh\u00b1\u00cf\u00a9\u00d5\u00c3\u00ad\u00cc\u008a\u00db\n\u00cb\u00df\u001f\n\u008c\u00d2\u00c6l\u001e\u007f\u001et\u0007\u00020`\u001d\u00f8Q\u00adO\u008fNF=,>/\u00c7:,\u00bb|\u00e7\u0094\u00e1\u00a5\u0017\u00967U5!\u00ec\u00baDs\u0086\u0008\u008ap\u00c5\u00cc\u0093\u00cc\u00f1\u00fa5\u00f2ta\u00d74\u00083~\u00f5 \u00d4\u00dee\u00b90\u00c6O\u00c11\u00d2\u0011j\"\u0000\u00d8\n\u00dc\u00f6oB\u00c8\u00a5V#\u00ac\u009c\u008f\u001c\u00b9\u00f4\u000bIn\u0088yO\u00ed\u00e0\u00ce\u00aa-\u0004\u0019\u0000\u00c2wO\u008d\u000fj\u0008pT\u0008\u00e0\u00a6", 16, 19, 0)
      // Uses its own first length and mask; together the two calls must stay within 21 entries or
      // the store throws ArrayIndexOutOfBoundsException.
      unpackStrings("O\$L\u000eRI\u0007\u007f\$M\u000fN\rH|jM\u0015R\rK{\$^\u0008VJB:)U\u0014RCS=9\u0019\u000eC_Nt-\u0019\u0009VOK\u007ff\u0019\u0016R]S:,V\u000f\u0017DSijJ\u0014MH\u0001%\u0019)\$94\u001d\u00b9\u00ef>\u00d9\u0016%\u0004\u00cc\u00fd\u000e\u00d9\u001eMW\u0001\u0096u\u00eb\u00c4\u00e5\u00174w\u00b7e\u00bf\u00e4\u00dfr\u0014\u0087\u000c\u009cyz;G_~%\u0010\u00ef\u008e\r%kg?\u00e1\u00a2%\u00bdv\u008a\u00f5*\u0012\u00b6,\u00a8\u00b7\$\u001a6\u0093LN\u00d6\u00f2\u0080\u00f4\u00e6-I\u00a5\u00d0]A\u00b8\u000e\u00c0\u0086\u0017\u0093P\u00ef\u001f\u00cc\u00e4\u00b1\u00bf\u00d3W\u00bf\u00aa\u0007\u001e\u00fdc\u0093I9[\u0008\u009b\u0015", 69, 118, count)
    }

    /**
     * Declared after init, so decode finds the table already filled.
     */
    private val log: Logger = Logger.getInstance(decode(26073, 18068))

    /**
     * Splits [blob] into length-prefixed segments, unmasks each one and stores them from [start] on.
     * Returns the index after the last stored entry.
     */
    private fun unpackStrings(blob: String, firstLength: Int, mask: Int, start: Int): Int {
      // Next slot to write; the final value is returned as the count of filled slots.
      var index = start
      var length = firstLength
      // Starts at -1 so the increment at the loop top gives 0 for the first segment; for later
      // segments it steps over the length character read at the end of the previous pass.
      var pos = -1
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with the blob's mask combined with one of seven position masks
          // chosen by j mod 7, so position 7 reuses the first one.
          chars[j] = (chars[j].code xor (mask xor UNPACK_MASKS[j % 7])).toChar()
        }
        // Interning makes equal entries share one String instance.
        encryptedStrings[index++] = String(chars).intern()
        pos += length
        // Ends when the cursor reaches or passes the blob's end right after a segment.
        if (pos >= blob.length) {
          return index
        }
        // The character following a segment gives the next segment's length as its code point.
        length = blob[pos].code
      }
    }

    /** Decodes (and caches) the table entry selected by [id], using [key]. */
    private fun decode(id: Int, key: Int): String {
      // The id is XORed with a fixed constant and cut to 16 bits to give the slot; a result above
      // 20 throws when the arrays are indexed.
      val index = (id xor 0x65c8) and 0xffff
      if (decodedStrings[index] == null) {
        // The !! relies on init having filled this slot.
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the entry's first stored character picks the seed, so each entry can
        // start from a different seed.
        val seed = DECODE_SEEDS[chars[0].code and 0xff]
        // Starting mask for even positions is the key's low byte minus the seed, wrapped into
        // 0..255; for example a low byte of 10 and a seed of 30 give -20, then 236.
        var evenMask = (key and 0xff) - seed
        if (evenMask < 0) {
          evenMask += 256
        }
        // Bits 8 to 15 of the key give the odd-position mask the same way.
        var oddMask = ((key and 0xffff) ushr 8) - seed
        if (oddMask < 0) {
          oddMask += 256
        }
        // Even and odd positions are decoded by two independent rolling masks.
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenMask).toChar()
            // After each character the mask is rotated right by 3 within 8 bits and XORed with the
            // decoded character; for example mask 1 rotates to 32 before the XOR.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[pos].code) and 0xff
          } else {
            chars[pos] = (chars[pos].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[pos].code) and 0xff
          }
        }
        // Cached so later calls with the same id skip decoding; the key is not rechecked for a
        // cached slot.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /** The server of [client]. */
    internal fun serverOf(client: LanguageClientImpl) = client.server.server

    /** The default icon of a message of [type]. */
    internal fun iconFor(type: MessageType?): Icon = ClientWindowUserInterfaceSupport.MessageIcons().iconFor(type)
  }

  /**
   * Set through setServer; the progress-cancel lambda and dispatchToSession read it.
   */
  private lateinit var server: LanguageServerHolder<*>

  /**
   * Set through setConfiguration; applyEdit, publishDiagnostics and notifyRefresh need it, while
   * the message handlers fall back to a bundle text for the title.
   */
  private lateinit var configuration: LanguageServerConfiguration<*>

  /**
   * Receives the registrations and unregistrations sent by the server; getServerCapabilities
   * exposes the same instance.
   */
  private val serverCapabilities: ServerCapabilitiesStore = ServerCapabilitiesRegistry()
  /**
   * CopyOnWriteArraySet lets isManaged read without locking while manage and unmanage change the
   * set from other threads; each URI is held once.
   */
  private val managedUris: MutableSet<DocumentUri> = CopyOnWriteArraySet()

  /**
   * The lambda handed to the tracker takes a progress token and sends a CancelProgressAction for
   * it to the server.
   */
  private val progressTracker: ProgressTracker = ProgressTracker(project) { token: Either<String, Int> ->
    if (!::server.isInitialized) {
      log.warn(decode(26062, 15265) + token)
      return@ProgressTracker
    }
    // Launched in the server's scope, so the lambda returns without waiting for the cancel to run.
    server.scope().launch {
      CancelProgressAction(this@LanguageClientImpl, token).run()
    }
  }

  fun getServerCapabilities(): ServerCapabilitiesStore {
    return this.serverCapabilities
  }

  /**
   * Ensures that the client (this) indeed supports the given feature, and logs an error otherwise.
   */
  private fun requireClientFeature(feature: ClientFeature<*>) {
    // Only logs; the caller goes on and handles the message anyway.
    if (!clientCapabilities.contains(feature)) {
      log.error(decode(26057, 22613) + feature)
    }
  }

  /**
   * Must be called before progress cancellations or partial results arrive, since both read
   * server.
   */
  fun setServer(holder: LanguageServerHolder<*>) {
    this.server = holder
  }

  fun setConfiguration(configuration: LanguageServerConfiguration<*>) {
    this.configuration = configuration
  }

  /** Stops any leftover progress, logging failures instead of propagating them. */
  fun stopProgress() {
    // Ends every progress the tracker still holds.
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
    // Returns false when the file's URI was already managed.
    return this.managedUris.add(DocumentUri.of(file))
  }

  override fun unmanage(uri: DocumentUri): Boolean {
    val removed = this.managedUris.remove(uri)
    // Removing a URI that was not managed is logged as an error and reported as false.
    if (!removed) {
      log.error(decode(26049, -11344) + uri)
    }
    return removed
  }

  fun cancelProgress(token: Either<String, Int>) {
    // Logged at debug level, then handed to the tracker.
    log.debug(decode(26060, -5189) + token)
    this.progressTracker.cancel(token)
  }

  /**
   * Corresponds to `client/registerCapability`
   *
   * See [LanguageClient.registerCapability]
   */
  override suspend fun registerCapability(params: RegistrationParams) {
    // Registrations are applied to the store one by one in the order received.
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
    // Without a configuration the position encoding needed to read the edit is unknown, so the
    // edit is refused with applied set to false.
    if (!::configuration.isInitialized) {
      log.error(decode(26051, -12691))
      return ApplyWorkspaceEditResponse(false)
    }
    // The whole edit runs inside one write command, titled by the server's label or else a bundle
    // text.
    project.writeCommandAction(params.label ?: LanguageServerMessageBundle.i18n(decode(26063, 8005))) {
      WorkspaceEditApplier.applyWorkspaceEdit(configuration.positionEncoding, params.edit)
    }
    // After the write command returns, commitAllDocuments runs on the EDT before the response is
    // built.
    withContext(Dispatchers.EDT) {
      commitAllDocuments(this@LanguageClientImpl)
    }
    // Success is reported whenever the steps above return; an exception from them propagates
    // instead of producing a false response.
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
    // Listeners need the configuration, so diagnostics are dropped with an error log when it is
    // unset.
    if (!::configuration.isInitialized) {
      log.error(decode(26053, -15667))
      return
    }
    // syncPublisher delivers on the calling thread, so every listener finishes
    // receivedPushDiagnostics before any afterReceivedPushDiagnostics call starts.
    val pushListener = project.messageBus.syncPublisher(LanguageServerPushDiagnosticsListener.TOPIC)
    pushListener.receivedPushDiagnostics(this.configuration, params)
    pushListener.afterReceivedPushDiagnostics(this.configuration, params)
    // Then a refresh is requested for only the document the diagnostics belong to.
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
    // The customization decides how the message is shown, including whether it is shown at all.
    val display = customization.getMessageType(params)
    // Suppressed messages stop here, after the debug line has already gone to the server's logger.
    if (display == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
      return
    }


    // The title is the server's reported name when both configuration and serverInfo exist,
    // otherwise a bundle text.
    val serverTitle: String = (if (::configuration.isInitialized) {
      configuration.serverInfo?.name
    } else null)
      ?: LanguageServerMessageBundle.i18n(decode(26054, 10007))

    withContext(Dispatchers.EDT) {
      with(customization) {
        // The action is lazy, so popupAction is only built if the message content reads it.
        createMessageContent(
          params.message,
          display,
          project,
          icons.iconFor(params.type),
          displayId = "LSP Notification",
          serverId = serverTitle,
          action = lazy { popupAction() },
          messageType = params.type,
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
    // In unit test mode no choice is offered and null is returned, meaning no action was picked.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      return null
    }
    val serverTitle: String = (if (::configuration.isInitialized) {
      configuration.serverInfo?.name
    } else null)
      ?: LanguageServerMessageBundle.i18n(decode(26059, 12633))

    // chooseMessageAction runs on the EDT, and its result, possibly null, becomes the response to
    // the server.
    return withContext(Dispatchers.EDT) {
      chooseMessageAction(params, this@LanguageClientImpl, serverTitle)
    }
  }

  /**
   * Corresponds to `window/showDocument`
   */
  override suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult {
    // Opening runs on the EDT and its result goes back to the server unchanged.
    return withContext(Dispatchers.EDT) {
      openDocument(params, this@LanguageClientImpl)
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
    // Folders found for the project are mapped one to one into LSP WorkspaceFolder values, keeping
    // their order.
    return descriptor.workspaceFolders.findWorkspaceFolders(project)
      .map { WorkspaceFolderMapper.toWorkspaceFolder(it) }
  }

  /**
   * Corresponds to `workspace/configuration`
   *
   * See [LanguageClient.configuration]
   */
  override suspend fun workspaceConfiguration(params: ConfigurationParams): List<Any> {
    val clientConfiguration = descriptor.clientConfiguration
    // One value per requested item, in request order, as workspace/configuration expects.
    return params.items.map {
      clientConfiguration.getConfigurationValue(it)
    }
  }

  /**
   * Corresponds to `window/workDoneProgress/create`
   *
   * See [LanguageClient.createProgress]
   */
  override suspend fun createProgress(params: WorkDoneProgressCreateParams) {
    // Only logs when the capability was not announced; the token is created regardless.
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
    // The left side of the Either holds work-done progress, the right side a partial result; the
    // else branch ignores a value holding neither.
    when {
      params.value.isLeft -> {
        requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)
        // A missing token fails here with IllegalArgumentException before the tracker is touched.
        val token = requireNotNull(params.token) { decode(26050, -23140) }
        val progress: WorkDoneProgressNotification = params.value.left
        // Begin, report and end map to the tracker's three calls, and a null cancellable counts as
        // false.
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
        // The raw value is passed on; its type depends on the request the session made.
        dispatchToSession(token, params.value.right)
      }

      else -> {}
    }
  }

  /** Shows the message through [ShowMessageLambda]. */
  private suspend fun ClientWindowUserInterfaceSupport.MessageContent.notifyMessage(title: String, displayAsPopup: Boolean, cause: Any, project: Project) =
    coroutineScope { ShowMessageLambda(MessageParams(messageType, message), displayType, support, title, this@LanguageClientImpl).invoke(this) }

  override fun logTrace(params: LogTraceParams) {
    // Trace logs are ignored.
  }

  /**
   * Each server refresh request becomes a refresh event with no document URI, so it applies to
   * every document.
   */
  override suspend fun refreshSemanticTokens() {
    notifyRefresh(EditorRefreshReason.SemanticTokens)
  }

  override suspend fun refreshCodeLenses() {
    notifyRefresh(EditorRefreshReason.CodeLenses)
  }

  override suspend fun refreshInlayHints() {
    notifyRefresh(EditorRefreshReason.InlayHints)
  }

  override suspend fun refreshInlineValues() {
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
    // The check runs only with JVM assertions enabled; otherwise reading configuration below
    // throws if it was never set.
    assert(::configuration.isInitialized) { decode(26056, 14103) }
    // apply returns the publisher itself, so refreshRequested and afterRefreshRequested reach the
    // same publisher, in that order.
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
  private fun dispatchToSession(token: Either<String, Int>, value: Any?) {
    /*
     * The value's type depends on the request, so it is handed over without deserializing it.
     */
    val session: LanguageServerSession? = server.sessions.get(token)
    // Tokens with no running session are dropped; the text is built only when debug logging is on.
    if (null == session) {
      if (log.isDebugEnabled) {
        log.debug(decode(26075, -29856) + token)
      }
      return
    }
    // A null value and an empty JSON array are both sent as an empty partial result.
    if (value == null || (value is JsonArray && value.isEmpty())) {
      log.debug(decode(26048, 24274) + token)
      session.scope().launch {
        sendEmptyPartialResult(session)
      }
      return
    }
    assert(value is JsonArray) { decode(26052, 4883) }
    // Any other value must be a JsonArray; the cast throws ClassCastException otherwise.
    val array: JsonArray = value as JsonArray
    // Sent in the session's own scope, so dispatchToSession returns without waiting for delivery.
    session.scope().launch {
      sendPartialResult(session, array)
    }
  }
}
