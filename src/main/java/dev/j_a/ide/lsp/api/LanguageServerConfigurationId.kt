package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project

/**
 * Identifies a running server configuration of a project: its descriptor's id and the start that made it.
 * An id of a stopped server finds nothing.
 */
data class LanguageServerConfigurationId(val descriptorId: String, val generation: Int) {
    /**
     * Searches only the running configurations, so it gives null once this start's server no
     * longer runs.
     */
    fun find(project: Project): LanguageServerConfiguration<*>? =
        LanguageServerManager.getInstance(project).findServerConfiguration(this)
}
