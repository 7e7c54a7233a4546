package de.peltetro.lookup.ui.reader

import j0.MutableState

/** Hides the menu and dismisses the bookmark. */
private fun DismissAndHidePanel(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    menuVisible.value =false

    readerViewModel
        .bookmarks()
        .dismiss()
}
