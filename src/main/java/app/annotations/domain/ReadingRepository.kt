package app.annotations.domain

import app.annotation.Category2
import app.annotation.CategoryClientState
import app.annotation.Document2
import kotlinx.coroutines.flow.Flow
import result2.Result

interface ReadingRepository {
    /**
     * Pages are Long here, unlike the Int page indices in the document store.
     */
    suspend fun updateProgress(docId: Long, page: Long)

    suspend fun clearSessions()

    suspend fun endSession(session: CategoryClientState)

    /**
     * The session type is a free String, the same kind of value createSession takes.
     */
    suspend fun updateSession(session: CategoryClientState, type: String): Result<Unit>

    suspend fun createSession(type: String): Result<Unit>

    suspend fun setBookmarks(docId: Long, pages: List<Long>)

    suspend fun saveHighlights(highlights: List<Category2>)

    fun observeAllSessions(): Flow<List<CategoryClientState>>

    fun observeBookmarks(docId: Long): Flow<List<Long>>

    fun observeSession(id: Long): Flow<CategoryClientState?>

    fun observeReadingSessions(): Flow<List<CategoryClientState>>

    /**
     * Emits versioned documents for the given id.
     */
    fun observeHighlights(id: Long): Flow<List<Document2>>
}
