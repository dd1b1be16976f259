package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.services.LanguageServer

/** The server of a [LanguageServerConfiguration], with suspending requests. */
typealias SuspendingIdeLanguageServer = SuspendingLanguageServer<out LanguageServer>
