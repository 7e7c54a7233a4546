package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

/**
 * Clears the PDF selection and dismisses the bookmark.
 *
 * @param pdfViewModel The [PdfViewModel] used to manage the PDF viewer state.
 * @param readerViewModel The [ReaderViewModel] used to manage the reader state.
 * @return A lambda function that clears the selection and dismisses the bookmark.
 */
private fun DismissPanelAction(
    pdfViewModel: PdfViewModel,
    readerViewModel: ReaderViewModel
): () -> Unit = {
    pdfViewModel.hasActiveSelection()

    readerViewModel
        .bookmarkController
        .deleteBookmark()
}
