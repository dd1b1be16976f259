package dev.j_a.ide.lsp.api.features.definition

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** A range in the document of [documentUri]. */
data class DocumentUriRange(val documentUri: DocumentUri, val range: Range)

/** A server's answer of locations or location links. */
typealias Locations = Either<out List<Location?>?, out List<LocationLink?>?>

/** The ranges of the locations, or the target selection ranges of the location links. */
fun Locations.toDocumentUriRanges(): List<DocumentUriRange> =
    if (isLeft) left.orEmpty().filterNotNull().map { DocumentUriRange(DocumentUri.of(it.uri), it.range) }
    else right.orEmpty().filterNotNull().map { DocumentUriRange(DocumentUri.of(it.targetUri), it.targetSelectionRange) }
