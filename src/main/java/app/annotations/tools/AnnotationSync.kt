/*
 * Marks pages read or unread through the repository, choosing page ids from the favorite flags of
 * the item's versions.
 */
package app.annotations.tools

import app.annotations.domain.DocumentsRepository
import app.filter.LibraryItem

object AnnotationSync {

    suspend fun uploadAnnotations(
        documentsRepository: DocumentsRepository,
        item: LibraryItem,
    ) {
        val favorites = item.versions.filter { it.isFavorite }

        // With no favorites, only the newest version is touched, and it is marked read, not
        // unread.
        if (favorites.isNotEmpty()) {
            documentsRepository.markPagesRead(favorites.map { it.id }, isRead = false)
        } else {
            documentsRepository.markPagesRead(listOf(item.newestVersion.id), isRead = true)
        }
    }
}
