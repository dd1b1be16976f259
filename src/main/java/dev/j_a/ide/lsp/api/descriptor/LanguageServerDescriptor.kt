package dev.j_a.ide.lsp.api.descriptor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.customization.ClientCustomization
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Describes a language server to the client: how to start it, which files it serves and how the client
 * behaves towards it. A plugin provides one for each server it brings.
 *
 * @param id identifies the server among the project's servers
 * @param name the server's name in messages, until the server tells its own
 */
abstract class LanguageServerDescriptor<out S : LanguageServer>(val id: String, val name: String) {
    /** The interface of the server's requests, for the connection (LSP4J's `LanguageServer` or an extension of it). */
    abstract val serverInterface: Class<out S>

    /** Starts the server process; the client talks to it over the process's standard input and output. */
    abstract fun startServerProcess(project: Project): Process

    /** Whether the server serves [file]. */
    abstract fun isSupported(file: VirtualFile): Boolean

    /** The LSP language id of [file], e.g. `c` or `typescript`. */
    open fun getLanguageId(file: VirtualFile): String = file.extension ?: "plaintext"

    /**
     * Open so a descriptor overrides only the parts its server needs.
     */
    open val clientCustomization: ClientCustomization = ClientCustomization()

    /**
     * Defaults to the project's content roots.
     */
    open val workspaceFolders: WorkspaceFoldersSupport = WorkspaceFoldersSupport()

    /**
     * Defaults to an empty settings tree, so every section answers JsonNull.
     */
    open val clientConfiguration: ClientConfiguration = ClientConfiguration()

    /**
     * Lazy so ServerSupport receives this descriptor only after it is fully constructed.
     */
    open val serverSupport: ServerSupport by lazy { ServerSupport(this) }

    override fun toString(): String = name
}
