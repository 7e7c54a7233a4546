package app.entity

import app.annotation.SearchHistoryItem
import java.util.Date

/**
 * id defaults to 0L, so a new row can be built before an id is assigned.
 */
data class SearchHistoryEntity(
    val id: Long = 0L,
    val query: String,
    val timestamp: Long
) {
    fun toDomain(): SearchHistoryItem {
        // timestamp is read as epoch milliseconds, which is what Date expects.
        return SearchHistoryItem(id, query, Date(timestamp))
    }
}
