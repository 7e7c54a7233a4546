/*
 * Holds the document and version shown by the table-of-contents screen; both default to null.
 */
package app.search.toc

import app.annotation.Document2
import app.annotation.DocumentVersionExtended

data class TableOfContentState(
        val document: Document2? = null,
        val version: DocumentVersionExtended? = null
)
