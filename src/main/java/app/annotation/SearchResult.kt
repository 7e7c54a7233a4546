/*
 * Groups a query's hits with the version pairs, search mode and search scope that go with them.
 */
package app.annotation

import app.settings.SearchMode
import app.settings.SearchScope

data class SearchResult(
    val query: String,
    val versionIds: List<LongPair>,
    val items: List<SearchResultItem>,
    val searchMode: SearchMode,
    val searchScope: SearchScope,
)
