package app.annotations.domain

/**
 * A place in the reader to go back to: a page of one version of a document.
 */
data class LastPosition(
    val documentId: Long,
    val versionId: Long,
    val page: Int,
)
