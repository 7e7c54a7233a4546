package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.pager.PagerState

/**
 * ScrollToItemCoroutine scrolls a scrollable state to a specific item index.
 * 
 * @param listState The state of the scrollable content to scroll within.
 * @param index The index of the item to scroll to.
 */
private class ScrollToItemCoroutine(
    private val listState: PagerState,
    private val index: Int
) {
    /** Scrolls to the specified item index. */
    suspend operator fun invoke() {
        // Suspends until the scroll finishes, so the caller must run this inside a coroutine.
        listState.scrollToPage(index)
    }
}
