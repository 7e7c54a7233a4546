/*
 * One saved search query with its id and java.util.Date timestamp.
 */
package app.annotation

import java.util.Date

data class SearchHistoryItem(
    val id: Long,
    val query: String,
    val date: Date,
)
