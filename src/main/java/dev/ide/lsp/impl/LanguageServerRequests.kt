package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.concurrent.ConcurrentHashMap

/** The key of a cached answer: the request's name, its document and its other arguments. */
internal data class CacheKey(val name: String, val documentUri: String, val arguments: List<Any?> = emptyList())

/**
 * Caches the answers of requests about a document for as long as the document does not change.
 */
internal object LanguageServerRequests {
    /**
     * A null version means the key has no document; such an entry is never served.
     */
    private class Entry(val version: Int?, val value: Any?)

    private val cache = ConcurrentHashMap<Pair<LanguageServerConfigurationId, CacheKey>, Entry>()

    fun createCacheKey(name: String, documentUri: String): CacheKey = CacheKey(name, documentUri)

    fun requestKey(name: String, uri: DocumentUri, arguments: Array<out Any?>): CacheKey = CacheKey(name, uri.uri, arguments.toList())

    /** The version of the document of [key], or null when it has no document. */
    private fun versionOf(key: CacheKey): Int? = DocumentUri.of(key.documentUri).findVirtualFile()
        ?.let { FileDocumentManager.getInstance().getCachedDocument(it) }?.let(DocumentUri::lspVersionOf)

    /** The cached answer for [key], if the document did not change since. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getCachedValue(configuration: LanguageServerConfiguration<*>, key: CacheKey): T? {
        val entry = cache[configuration.id to key] ?: return null
        // Served only while the document's version is known and unchanged.
        return if (entry.version != null && entry.version == versionOf(key)) entry.value as T else null
    }

    /** The cached answer for [key], else the one [load] gives, which is then cached. */
    suspend fun <T> loadCachedValue(project: Project, configuration: LanguageServerConfiguration<*>, key: CacheKey, load: suspend () -> T): T {
        getCachedValue<T>(configuration, key)?.let { return it }
        // The version is read before loading, so an edit during the load leaves the entry stale
        // rather than tagging an old answer with the new version.
        val version = versionOf(key)
        // Keyed by configuration id too, so a restarted server never reuses old answers.
        return load().also { cache[configuration.id to key] = Entry(version, it) }
    }
}
