/*
 * Shows a language server's message to the user, either as a notification or as a modal dialog, as
 * the caller's display type decides. Notifications go through the support's ShowMessage group and
 * are posted to the outer client's project.
 */
package dev.ide.lsp.impl

import com.intellij.notification.NotificationType
import com.intellij.openapi.ui.Messages
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport.MessageDisplayType
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import javax.swing.Icon

internal class ShowMessageLambda(
    private val params: MessageParams,
    private val displayType: MessageDisplayType,
    private val support: ClientWindowUserInterfaceSupport,
    private val title: String,
    private val outer: LanguageClientImpl,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val icon: Icon = LanguageClientImpl.iconFor(params.type)
        if (displayType == MessageDisplayType.Notification) {
            // Only Error and Warning get their own severity; Info, Log and any other type become
            // INFORMATION.
            val type: NotificationType = when (params.type) {
                MessageType.Error -> NotificationType.ERROR
                MessageType.Warning -> NotificationType.WARNING
                else -> NotificationType.INFORMATION
            }
            support.getMessageGroup(LanguageServerMessageGroupType.ShowMessage)
                .createNotification(title, params.message, type)
                .notify(outer.project)
        } else {
            // Any display type other than Notification ends up here, so the dialog is the fallback
            // path and the only one that uses the icon.
            Messages.showMessageDialog(outer.project, params.message, title, icon)
        }
    }
}
