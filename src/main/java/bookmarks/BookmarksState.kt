/*
 * Holds the bookmark list and the bookmark being edited; title is the edited bookmark's first text
 * attachment, or null when there is none.
 */
package bookmarks

import app.annotation.Annotation2
import app.annotation.AnnotationWithAttachments

data class BookmarksState(
    val bookmarks: List<AnnotationWithAttachments>? = null,
    val editedBookmark:AnnotationWithAttachments? = null
) {
    val title = editedBookmark?.attachments?.filterIsInstance<Annotation2.TextAnnotation>()?.firstOrNull()?.text
}
