package dev.ide.lsp.impl

import com.intellij.openapi.ui.Messages
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.ShowMessageRequestParams

/** Asks the user to choose one of the actions of a `window/showMessageRequest`; null when none is chosen. */
internal fun chooseMessageAction(params: ShowMessageRequestParams, client: LanguageClientImpl, title: String): MessageActionItem? {
    val actions = params.actions.orEmpty()
    // The dialog returns the chosen button's index, or a negative one when closed, which getOrNull
    // turns into null.
    val choice = Messages.showDialog(client.project, params.message, title, actions.map { it.title }.toTypedArray(), 0, LanguageClientImpl.iconFor(params.type))
    return actions.getOrNull(choice)
}
