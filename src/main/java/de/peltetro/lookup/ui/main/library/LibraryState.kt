/*
 * Immutable snapshot of the library screen: layout, sync, errors, search query, list filter state
 * and social info, with defaults describing an idle, unfiltered library.
 */
package de.peltetro.lookup.ui.main.library

import app.api.ApplicationError
import app.filter.ItemsListState
import app.settings.LayoutMode

data class LibraryState(
    val libraryView: LayoutMode = LayoutMode.DEFAULT_MODE,
    val syncType: SyncType = SyncType.NoSync,
    val annotationsSync: Boolean = false,
    val libraryError: LibraryError? = null,
    val readerError: ApplicationError? = null,

    val searchQuery: String = "",
    val itemsListState: ItemsListState = ItemsListState(),

    val requestedSyncType: SyncType = SyncType.NoSync,
    val isDownloading: Boolean = false,
    val hasCategories: Boolean = false,

    val socialNetworksInfo: SocialNetworksInfo? = null
) {
    /**
     * True when the list filter is active or the query has non-whitespace text; it is computed at
     * construction, so copy() recomputes it.
     */
    val filtering = itemsListState.isFiltering || searchQuery.isNotBlank()
}
