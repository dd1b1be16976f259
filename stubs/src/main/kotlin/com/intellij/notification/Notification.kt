// Stand-in for IntelliJ's notifications (com.intellij.notification): a notification prints to standard
// output when it is shown.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { IDEA_TIP, INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    fun notify(project: Project?) {
        println("[notification ${type.name.lowercase()}] $title: $content")
    }
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType): Notification =
        Notification(displayId, title, content, type)

    fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)
}

class NotificationGroupManager private constructor() {
    /**
     * Any id gives a new group here, while IntelliJ looks up a group declared in plugin.xml.
     */
    fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

    companion object {
        private val instance = NotificationGroupManager()

        @JvmStatic
        fun getInstance(): NotificationGroupManager = instance
    }
}
