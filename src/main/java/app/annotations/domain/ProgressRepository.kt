/*
 * Per-document suspend writes for progress, rating with notes and the favorite flag; only
 * deleteAll returns a Result.
 */
package app.annotations.domain

import result2.Result

interface ProgressRepository {
    suspend fun setFavorite(documentId: Long, favorite: Boolean)
    suspend fun updateStatus(documentId: Long, rating: Int, notes: String)
    suspend fun deleteAll(): Result<Unit>
    suspend fun updateProgress(documentId: Long, pageNumber: Int, totalPages: Int, finished: Boolean)
}
