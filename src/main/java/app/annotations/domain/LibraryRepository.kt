package app.annotations.domain

import app.annotation.SearchHistoryItem
import app.annotation.SearchResult
import app.annotation.SearchResultItem
import app.settings.SearchMode
import app.settings.SearchScope
import kotlinx.coroutines.flow.Flow
import result2.Result

/**
 * Search results are streamed by observeState, while search returns its list directly to the
 * caller.
 */
interface LibraryRepository {
    fun refresh()
    fun observeState(): Flow<SearchResult?>
    suspend fun saveItem(item: SearchHistoryItem)
    fun observeItems(): Flow<List<SearchHistoryItem>>
    /**
     * A failed search comes back as a Result rather than a thrown exception; the document scope
     * needs both documentId and versionId, the other scopes ignore them.
     */
    suspend fun search(query: String, mode: SearchMode, scope: SearchScope, documentId: Long?, versionId: Long?): Result<List<SearchResultItem>>
}
