/*
 * Declares reading progress, bookmarks, highlights and Category2 sessions, with writes as suspend
 * calls and reads as Flows keyed by document or session id.
 */
package app.annotations.domain

import app.annotation.Category2
import app.annotation.CategoryClientState
import app.annotation.Document2
import kotlinx.coroutines.flow.Flow
import result2.Result

interface ReadingRepository {
    suspend fun updateProgress(docId: Long, page: Long)

    suspend fun clearSessions()

    suspend fun endSession(session: Category2)

    /**
     * Only createSession and updateSession return a Result; the other writes return nothing.
     */
    suspend fun updateSession(session: Category2, type: String): Result<Unit>

    suspend fun createSession(type: String): Result<Unit>

    suspend fun setBookmarks(docId: Long, pages: List<Long>)

    suspend fun saveHighlights(highlights: List<CategoryClientState>)

    fun observeAllSessions(): Flow<List<Category2>>

    fun observeBookmarks(docId: Long): Flow<List<Long>>

    fun observeSession(id: Long): Flow<Category2?>

    fun observeReadingSessions(): Flow<List<Category2>>

    fun observeHighlights(id: Long): Flow<List<Document2>>
}
