/*
 * Pairs a document with one version and that version's data, which may be absent.
 */
package app.overview

import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended

data class DocumentData(
    val document: Document2,
    val version: DocumentVersionExtended,
    val versionData: DocumentVersionData?
)
