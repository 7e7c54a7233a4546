package de.peltetro.lookup.ui.reader

import app.reader2.SearchResultsState
import androidx.compose.foundation.pager.PagerState

/**
 * A coroutine-scoped helper that scrolls to the index of the pending navigation event.
 *
 * After scrolling, the reader is told that the scroll has been handled.
 *
 * @param searchResultsState The state containing the last navigation event.
 * @param listState The scroll state to scroll.
 * @param readerViewModel Notified once the scroll has been handled.
 */
private class BookmarkScrollCoroutine(
    private val searchResultsState: SearchResultsState,
    private val listState: PagerState,
    private val readerViewModel: ReaderViewModel
) {
    /**
     * Executes the scroll if a navigation event is available.
     */
    suspend operator fun invoke() {
        // Does nothing when there is no pending navigation event, so the scroll is not marked
        // handled.
        if (searchResultsState.navigationEvent != null) {
            // The non-null assertion relies on the check above; if the event is replaced with null
            // between the check and this read, this throws.
            listState.scrollToPage(searchResultsState.navigationEvent!!.pageIndex)
            // Marks the scroll consumed only after it completes, so the same event is not scrolled
            // to twice.
            readerViewModel.searchResultsController.clearNavigationEvent()
        }
    }
}
