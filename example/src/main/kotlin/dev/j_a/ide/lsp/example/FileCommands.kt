/*
 * Commands that create, rename and delete files inside write command actions and add content
 * roots. All paths are resolved against the project's base directory.
 */
package dev.j_a.ide.lsp.example

import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.roots.ProjectRootManager
import java.io.File

/** The commands that change the project's files and roots. */
internal val fileCommands: Map<String, Command> = mapOf(
    "create" to { path ->
        runWriteCommandAction(project) { resolve(File(path).parent ?: ".").createChildData(this, File(path).name) }
        // When the path has no directory part, the parent is the project directory; for example,
        // create a.txt makes a.txt in the base directory.
        println("created $path")
    },
    "move" to { args ->
        val (path, name) = args.split(' ')
        // The argument is split on spaces into path and new name, and only the first two parts are
        // used; with no space, destructuring throws. Rename keeps the file in its directory.
        runWriteCommandAction(project) { resolve(path).rename(this, name) }
        println("renamed $path to $name")
    },
    "delete" to { path -> runWriteCommandAction(project) { resolve(path).delete(this) }; println("deleted $path") },
    "add-root" to { dir -> ProjectRootManager.getInstance(project).addContentRoot(resolve(dir)); println("added root $dir") },
)
