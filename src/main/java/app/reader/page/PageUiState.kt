/*
 * The sealed page states for the screen: Idle and Loading carry nothing, while Content carries the
 * page text plus at most one pending UiEvent and the alert flag.
 */
package app.reader.page

import app.annotation.PageText

/** What a page shows: nothing yet, loading, or its content with a pending event. */
sealed class PageUiState {
    object Idle : PageUiState()
    object Loading : PageUiState()

    /** menuOpen: the alert shown when a reader who is not logged in creates an annotation. */
    data class Content(val data: PageText, val event: UiEvent? = null, val menuOpen: Boolean = false) : PageUiState() {
        /**
         * Another name for data; both give the same PageText.
         */
        val page: PageText get() = data
    }
}

/** One-off events a page hands to the screen. */
sealed class UiEvent {
    /**
     * An explicit no-event value, separate from Content's null event default.
     */
    object NoEvent : UiEvent()
    data class GoToPage(val pageIndex: Int) : UiEvent()
    data class OpenMediaContent(val mediaId: Long) : UiEvent()
    data class OpenMedia(val uri: String) : UiEvent()
    data class OpenLibraryMedia(val fileName: String?) : UiEvent()
}
