// Stand-in for IntelliJ's com.intellij.openapi.ui.Messages: dialogs print to standard output; a dialog that
// needs an answer reads one line from standard input. Icons are blank placeholders.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object Messages {
    @JvmStatic
    fun getErrorIcon(): Icon = EmptyIcon.ICON_16

    @JvmStatic
    fun getWarningIcon(): Icon = EmptyIcon.ICON_16

    @JvmStatic
    fun getInformationIcon(): Icon = EmptyIcon.ICON_16

    @JvmStatic
    fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {
        println("[dialog] $title: $message")
    }

    /** Shows [options] numbered from 1 and returns the index of the one typed, or -1. */
    @JvmStatic
    fun showDialog(project: Project?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
        println("[dialog] $title: $message")
        options.forEachIndexed { index, option -> println("  ${index + 1}. $option") }
        // defaultOptionIndex is ignored; numbers outside the options come back unchecked.
        return (readlnOrNull()?.trim()?.toIntOrNull() ?: 0) - 1
    }

    /** Reads the answer from standard input; null when the input ends or the line is empty. */
    @JvmStatic
    fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?, initialValue: String?, validator: InputValidator?): String? {
        println("[input] $title: $message [${initialValue ?: ""}]")
        val answer = readlnOrNull()?.trim()?.ifEmpty { null } ?: return null
        return answer.takeIf { validator == null || validator.checkInput(it) }
    }
}

interface InputValidator {
    fun checkInput(inputString: String): Boolean
}
