package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

/** Opens the bookmark and hides the menu. */
private fun ShowPanelAndHide(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    readerViewModel
        .bookmarkController
        .displayBookmarkTextDialog()

    menuVisible.value =false
}
