package de.peltetro.lookup.ui.reader

import j0.MutableState

/** Clears the bookmark text and hides the menu. */
private fun ClearAndHide(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    readerViewModel
        .bookmarks()
        .setText(null)

    menuVisible.value =false
}
