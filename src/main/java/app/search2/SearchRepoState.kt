package app.search2

import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.SearchHistoryItem
import app.settings.SearchMode
import app.settings.SearchScope

/**
 * Immutable state model for the search repository data.
 *
 * Represents the current snapshot of search configuration data, including the active
 * search mode & scope, availability of the favorites scope, search history entries,
 * and maps of document version objects.
 *
 * @property searchMode The currently active search mode.
 * @property searchScope The currently active search scope.
 * @property isFavoritesScopeEnabled Whether the favorites-based scope is enabled.
 * @property searchHistory List of search history entries.
 * @property versionsMap Extended document version metadata indexed by a version identifier.
 * @property versionDataMap Additional version data indexed by a identifier.
 */
data class SearchRepoState(
    val searchMode: SearchMode,
    val searchScope: SearchScope,
    val isFavoritesScopeEnabled: Boolean,
    val searchHistory: List<SearchHistoryItem>,
    val versionsMap: Map<Long, DocumentVersionExtended>,
    val versionDataMap: Map<Long, DocumentVersionData>,
)
