/*
 * Resets the text controller when the given search results list is empty; with any results present
 * it does nothing.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.SearchResultsState

internal suspend fun emptyCheck(
    searchResults: SearchResultsState,
    viewModel: ReaderViewModel,
) {
    if (searchResults.searchResults.isEmpty()) viewModel.textController.reset()
}
