package de.peltetro.lookup.ui.reader

import j0.MutableState

/** Opens the bookmark and hides the menu. */
private fun ShowPanelAndHide(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    readerViewModel
        .bookmarks()
        .open()

    menuVisible.value =false
}
