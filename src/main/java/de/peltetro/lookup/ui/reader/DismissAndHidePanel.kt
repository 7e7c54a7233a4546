package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

/** Hides the menu and dismisses the bookmark. */
private fun DismissAndHidePanel(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    menuVisible.value =false

    readerViewModel
        .bookmarkController
        .deleteBookmark()
}
