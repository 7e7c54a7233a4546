/*
 * UI snapshot of search navigation; the defaults mean disabled, no hits and nothing selected.
 */
package app.reader2

import app.annotation.SearchResultItem

data class SearchResultsState(
    val isEnabled: Boolean = false,
    val searchResults: List<SearchResultItem> = emptyList(),
    val currentIndex: Int = -1,
    val navigationEvent: SearchNavigationEvent? = null,
)
