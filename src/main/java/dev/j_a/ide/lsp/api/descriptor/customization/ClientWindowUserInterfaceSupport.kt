package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import javax.swing.Icon

/**
 * How the messages of a server reach the user: as notifications, as dialogs, or not at all.
 */
open class ClientWindowUserInterfaceSupport {
    /**
     * Suppressed shows nothing; getMessageType gives it for log messages.
     */
    enum class MessageDisplayType { Notification, Dialog, Suppressed }

    /** The notification groups of the client's messages. */
    enum class LanguageServerMessageGroupType { ShowMessage, RenameError }

    open val icons: MessageIcons = MessageIcons()

    /** How a `window/showMessage` is shown: log messages are suppressed, the others are notifications. */
    open fun getMessageType(params: MessageParams): MessageDisplayType =
        if (params.type == MessageType.Log) MessageDisplayType.Suppressed else MessageDisplayType.Notification

    /**
     * The group id is Language Server plus the type name, e.g. Language Server RenameError.
     */
    open fun getMessageGroup(type: LanguageServerMessageGroupType): NotificationGroup =
        NotificationGroupManager.getInstance().getNotificationGroup("Language Server ${type.name}")

    /** An action that a shown message offers, none by default. */
    open fun popupAction(): Runnable? = null

    /**
     * action is Lazy, so its Runnable is made only when it is read.
     */
    fun createMessageContent(
        message: String,
        displayType: MessageDisplayType,
        project: Project,
        icon: Icon,
        displayId: String,
        serverId: String,
        action: Lazy<Runnable?>,
        messageType: MessageType,
    ): MessageContent = MessageContent(this, message, displayType, project, icon, displayId, serverId, action, messageType)

    /** A message of a server, ready to be shown. */
    class MessageContent(
        val support: ClientWindowUserInterfaceSupport,
        val message: String,
        val displayType: MessageDisplayType,
        val project: Project,
        val icon: Icon,
        val displayId: String,
        val serverId: String,
        val action: Lazy<Runnable?>,
        val messageType: MessageType,
    )

    /**
     * Open so a descriptor supplies its own icons per message type.
     */
    open class MessageIcons {
        // Log, Info and a null type all get the information icon.
        open fun iconFor(type: MessageType?): Icon = when (type) {
            MessageType.Error -> Messages.getErrorIcon()
            MessageType.Warning -> Messages.getWarningIcon()
            else -> Messages.getInformationIcon()
        }
    }
}
