package app.search2

import androidx.compose.ui.text.input.TextFieldValue
import app.annotation.SearchResultItem
import result2.Result

/**
 * Holds the current user interaction state for the search screen.
 *
 * Represents transient UI state such as whether a search is in progress, if the search text field
 * currently has focus, and the results obtained from the most recent search request.
 *
 * @property isIncludeDocumentScope Indicates whether the document scope is included.
 * @property searchQuery The current text entered in the search field, including cursor & selection.
 * @property isSearchInProgress Indicates whether a search request has been triggered and results are
 * being loaded.
 * @property searchResults The outcome of the most recent search operation wrapped in a [Result],
 * or null if there is none.
 * @property isSearchFieldHasFocus Indicates whether the search input field currently has focus.
 */
data class SearchUiState(
    val isIncludeDocumentScope: Boolean,
    val searchQuery: TextFieldValue,
    val isSearchInProgress: Boolean,
    val searchResults: Result<List<SearchResultItem>>?,
    val isSearchFieldHasFocus: Boolean,
)
