/*
 * Holds the search hits that belong to the open document and lets the user step back and forth
 * through them, emitting a navigation event with each hit's page. Hits come from the search
 * repository and are kept only if they match the current version and their page resolves to a
 * position. These hits, the selected index, the navigation flag and the pending event are combined
 * into uiState. The event stays there until clearNavigationEvent resets it.
 */
package app.reader2

import androidx.lifecycle.viewModelScope
import app.annotation.SearchResultItem
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import reader.util.findPositionInGroup
import reader.util.findPositionInList

class SearchResultsController(
    private val viewModel: ReaderViewModel,
) {
    /**
     * Restored from saved state under "searchResultsNavigation", defaulting to false when absent.
     */
    private val searchNavigationEnabled =
        MutableStateFlow(
            viewModel
                .savedState
                .get<Boolean>("searchResultsNavigation") ?: false,
        )

    /** Set once the document has loaded: the hits can only be placed on its pages from then on. */
    private val documentLoaded = MutableStateFlow(false)

    /**
     * Each change of documentLoaded restarts collection of the repository state, so the filter
     * runs again once pages can be resolved; until the state is DocumentLoaded, every hit maps to
     * -1 and is dropped.
     */
    private val searchResults =
        documentLoaded.flatMapLatest { viewModel.searchRepository.observeState() }.map {
            it?.items?.filter { result -> isMatchInCurrentBook(result) } ?: emptyList()
        }

    /**
     * -1 means no hit is selected, so selectNext from there selects index 0.
     */
    private val currentIndex = MutableStateFlow(-1)

    private val navigationEvent = MutableStateFlow<SearchNavigationEvent?>(null)

    private fun selectResult(index: Int) {
        val state = uiState.value
        // Out-of-range indices, e.g. -1 from selectPrevious at 0, are ignored, so selection stops
        // at either end instead of wrapping.
        if (index !in state.searchResults.indices) return

        val pageIndex = getResultPageIndex(state.searchResults[index])

        // A hit whose page can't be resolved leaves both the event and the index unchanged.
        if (pageIndex < 0) return

        navigationEvent.value =
            SearchNavigationEvent(
                pageIndex,
            )

        currentIndex.value = index
    }

    private fun getResultPageIndex(result: SearchResultItem): Int {
        val state = viewModel.documentLoadState

        return if (state is DocumentLoadState.DocumentLoaded) {
            // pageNumber is 1-based, so it is shifted to 0-based before the lookup.
            state.version.findPositionInGroup(
                result.pageNumber - 1,
                state.versionData.pagesInfo,
            )
        } else {
            -1
        }
    }

    private fun isMatchInCurrentBook(result: SearchResultItem): Boolean =
        result.versionId == viewModel.versionId &&
            getResultPageIndex(result) >= 0

    fun cancelSearch() {
        viewModel.searchRepository.refresh()
    }

    /**
     * Eager sharing keeps this flow collected from construction on, so the uiState.value read by
     * selectResult stays current without UI collectors.
     */
    val uiState =
        combine(
            searchNavigationEnabled,
            searchResults,
            currentIndex,
            navigationEvent,
        ) { enabled, results, index, event ->
            SearchResultsState(enabled, results, index, event)
        }.stateIn(
            viewModel.viewModelScope,
            SharingStarted.Eagerly,
            SearchResultsState(),
        )

    /**
     * Returns true only for the first call after navigation was enabled, then turns the flag off.
     */
    fun consumeSearchNavigation(): Boolean =
        if (searchNavigationEnabled.value) {
            searchNavigationEnabled.value = false

            true
        } else {
            false
        }

    fun clearNavigationEvent() {
        navigationEvent.value = null
    }

    suspend fun init() {
        // Set before the early return, so the results flow is re-evaluated even when navigation is
        // off.
        documentLoaded.value = true
        if (!searchNavigationEnabled.value) return

        val state = viewModel.documentLoadState

        if (state !is DocumentLoadState.DocumentLoaded) {
            return
        }

        val list = searchResults.first()
        // Search result page numbers are 1-based
        val targetPage =
            state.version.findPositionInList(
                state.initPage,
                state.versionData.pagesInfo,
            ) + 1

        // Example: if initPage maps to position 4, the target is page 5 and the first hit on page
        // 5 becomes current; with no such hit the index is -1.
        currentIndex.value = list.indexOfFirst { it.pageNumber == targetPage }
    }

    fun selectPrevious() {
        selectResult(currentIndex.value - 1)
    }

    fun selectNext() {
        selectResult(currentIndex.value + 1)
    }
}
