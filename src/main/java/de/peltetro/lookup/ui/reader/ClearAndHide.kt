package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

/** Clears the bookmark text and hides the menu. */
private fun ClearAndHide(
    readerViewModel: ReaderViewModel,
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    readerViewModel
        .bookmarkController
        .updateBookmark(null)

    menuVisible.value =false
}
