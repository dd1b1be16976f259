/*
 * Entry point of a console harness that starts one language server on a project directory and
 * drives IDE features through text commands read from standard input. main builds a Project and a
 * Host and registers an ExampleDescriptor for the given server command. It then prints each
 * configuration's info and loops over the input lines. The first word of a line selects a command
 * from the merged map and the rest becomes its argument. The maps are merged in list order with
 * map addition, so a later map's entry replaces an earlier one of the same name, as the formatting
 * type command does. Servers stop when input ends.
 */
package dev.j_a.ide.lsp.example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.services.LanguageServer
import java.io.File
import java.nio.file.Path
import kotlin.system.exitProcess

/** The language ids of common file extensions. */
private val languageIds = mapOf(
    "c" to "c", "h" to "c", "cc" to "cpp", "cpp" to "cpp", "cxx" to "cpp", "hpp" to "cpp", "hh" to "cpp",
    "ts" to "typescript", "tsx" to "typescriptreact", "js" to "javascript", "jsx" to "javascriptreact",
    "css" to "css", "scss" to "scss", "html" to "html", "json" to "json", "py" to "python", "rs" to "rust",
    "go" to "go", "java" to "java",
)

/** The descriptor that the example registers: the server that [command] starts, for every file of the project. */
class ExampleDescriptor(private val command: List<String>) : LanguageServerDescriptor<LanguageServer>(File(command[0]).name, command[0]) {
    // Servers are reached through the plain LSP4J LanguageServer interface.
    override val serverInterface = LanguageServer::class.java

    // The server runs in the project directory with its stderr discarded, so its own error output
    // never reaches the console.
    override fun startServerProcess(project: Project): Process =
        ProcessBuilder(command).directory(File(project.basePath)).redirectError(ProcessBuilder.Redirect.DISCARD).start()

    // Every file that is not a directory is offered to the server, whatever its type.
    override fun isSupported(file: VirtualFile): Boolean = !file.isDirectory

    // Unknown or missing extensions fall back to plaintext; for example, b.tsx gets
    // typescriptreact and a.md gets plaintext.
    override fun getLanguageId(file: VirtualFile): String = languageIds[file.extension] ?: "plaintext"
}

/** The server features that [configuration] offers for the workspace. */
private fun offeredFeatures(configuration: LanguageServerConfiguration<*>): List<String> =
    listOf(ServerFeatures.TextDocument, ServerFeatures.Workspace).flatMap { group ->
        group.javaClass.declaredMethods.filter { it.returnType == ServerFeature::class.java && it.parameterCount == 0 }
            .map { it.invoke(group) as ServerFeature<*> }
            .filter { configuration.isSupported(null, it, null) }
            .map { it.method.substringAfter('/') }
    }.distinct()

/**
 * For each configuration, prints its name, version and position encoding, then the names of the
 * supported text document and workspace features.
 */
private fun printServers(host: Host) {
    for (configuration in host.configurations) {
        val info = configuration.serverInfo
        // When the server sent no info, the descriptor name is used and the version is left empty.
        println("server: ${info?.name ?: configuration.descriptor.name} ${info?.version ?: ""} (position encoding ${configuration.positionEncoding.kind})")
        // Feature names come from reflection over the zero-argument ServerFeature getters,
        // filtered by the configuration and cut after the slash, so textDocument/hover prints as
        // hover.
        println("features: ${offeredFeatures(configuration).joinToString(", ")}")
    }
}

/** The commands of the editor and of the servers' lifecycle. */
val baseCommands: Map<String, Command> = mapOf(
    "open" to { path -> onEdt { FileEditorManager.getInstance(project).openFile(resolve(path), true) }; println("opened $path") },
    "caret" to { lineColumn -> onEdt { editor.caretModel.moveToOffset(offsetOf(lineColumn)) }; println("caret at ${location(file, editor.caretModel.offset)}") },
    "type" to { text ->
        onEdt {
            // Inserts at the caret and moves the caret past the insertion, with each literal \n
            // turned into a newline; an argument of a\nb adds two lines and moves the caret 3
            // characters.
            WriteCommandAction.runWriteCommandAction(project) {
                document.insertString(editor.caretModel.offset, text.replace("\\n", "\n"))
                editor.caretModel.moveToOffset(editor.caretModel.offset + text.replace("\\n", "\n").length)
            }
        }
        // The caret is read again after the write, so the location printed is where typing ended.
        println("typed at ${location(file, editor.caretModel.offset)}")
    },
    "save" to { _ -> onEdt { FileDocumentManager.getInstance().saveDocument(document) }; println("saved ${relative(file)}") },
    "close" to { _ -> val closed = file; onEdt { FileEditorManager.getInstance(project).closeFile(closed) }; println("closed ${relative(closed)}") },
    "text" to { _ -> println(document.text) },
    "stop" to { _ -> runBlocking { LanguageServerManager.getInstance(project).stopServers() }; println("stopped") },
    "restart" to { _ -> runBlocking { LanguageServerManager.getInstance(project).restartServers() }; printServers(this) },
)

/** Every command of the example. */
val commands: Map<String, Command> = listOf(
    baseCommands,
    fileCommands,
    completionCommands,
    formattingCommands,
    diagnosticsCommands,
    navigationCommands,
    hierarchyCommands,
    presentationCommands,
    usagesCommands,
    renameCommands,
    workspaceSymbolCommands,
).fold(emptyMap()) { all, more -> all + more }

/**
 * Usage: `example PROJECT_DIR SERVER_COMMAND...`: opens the project, starts the server and runs the commands
 * read from standard input, one per line.
 */
fun main(args: Array<String>) {
    // A project directory and at least one word of server command are required; with fewer
    // arguments the program exits with status 2.
    if (args.size < 2) {
        System.err.println("usage: example PROJECT_DIR SERVER_COMMAND [ARGS...]")
        exitProcess(2)
    }
    val project = Project(Path.of(args[0]))
    val host = Host(project)
    // Blocks until startServers returns, and only then prints the servers and reads commands.
    runBlocking { LanguageServerManager.getInstance(project).startServers(listOf(ExampleDescriptor(args.drop(1)))) }
    printServers(host)
    while (true) {
        // End of input ends the loop; each line is trimmed first.
        val line = readlnOrNull()?.trim() ?: break
        // Blank lines and lines starting with # are skipped.
        if (line.isEmpty() || line.startsWith("#")) continue
        // The first word names the command. The argument is everything after the first space, or
        // an empty string when there is none.
        val name = line.substringBefore(' ')
        val command = commands[name]
        if (command == null) {
            println("unknown command: $name (commands: ${commands.keys.joinToString(" ")})")
            continue
        }
        // An exception from a command prints its message, and the loop continues with the next
        // line.
        try {
            host.command(line.substringAfter(' ', ""))
        } catch (e: Exception) {
            println("error: ${e.message ?: e}")
        }
    }
    // After input ends, the servers are stopped before the process exits with status 0.
    runBlocking { LanguageServerManager.getInstance(project).stopServers() }
    println("stopped")
    exitProcess(0)
}
