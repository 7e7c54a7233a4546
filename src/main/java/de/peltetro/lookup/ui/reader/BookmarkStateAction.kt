package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.reader.page.PdfViewModel
import app.reader2.BookmarkState

/**
 * Handles bookmark-related actions depending on the current [BookmarkState].
 *
 * - [BookmarkState.NO_BOOKMARK]: Creates a bookmark.
 * - [BookmarkState.EMPTY]: Opens the bookmark.
 * - [BookmarkState.TEXT]: Displays the menu.
 *
 * @param pdfViewModel The [PdfViewModel] whose selection is cleared first.
 * @param bookmarkState The [State] holding the current bookmark state.
 * @param readerViewModel The [ReaderViewModel] used for managing bookmarks.
 * @param menuVisible The mutable state controlling the visibility of the menu.
 * @return A function that evaluates the bookmark state and triggers the corresponding action.
 */
private fun BookmarkStateAction(
    pdfViewModel: PdfViewModel,
    bookmarkState: State<BookmarkState?>,
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    pdfViewModel.hasActiveSelection()

    when (bookmarkState.value) {
        // With no bookmark, one is created with null passed, after the selection is cleared.
        BookmarkState.NO_BOOKMARK -> readerViewModel.bookmarkController.addBookmark("")
        // An empty bookmark is opened instead of showing the menu.
        BookmarkState.EMPTY -> readerViewModel.bookmarkController.displayBookmarkTextDialog()
        // Only a bookmark with text shows the menu; a null state or any other value does nothing.
        BookmarkState.TEXT -> menuVisible.value = true
        /** Nothing to do for any other state. */
        else -> Unit
    }

}
