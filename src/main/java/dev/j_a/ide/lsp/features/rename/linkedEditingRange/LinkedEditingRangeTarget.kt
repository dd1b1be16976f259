package dev.j_a.ide.lsp.features.rename.linkedEditingRange

import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.LinkedEditingRanges

/**
 * The ranges of [uri] that server [configurationId] links to the one at [offset], which holds [text]:
 * they are edited together.
 */
class LinkedEditingRangeTarget(
    val text: String,
    val uri: DocumentUri,
    val offset: Int,
    val configurationId: LanguageServerConfigurationId,
    val ranges: LinkedEditingRanges,
)
