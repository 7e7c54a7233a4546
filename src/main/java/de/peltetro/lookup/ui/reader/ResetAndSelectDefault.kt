package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel
import app.reader2.EditMode

/**
 * A function that clears the PDF overlay and then sets the active edit mode.
 *
 * @param pdfViewModel The [PdfViewModel] whose overlay is cleared.
 * @param readerViewModel The [ReaderViewModel] whose edit mode is set.
 * @return A function that clears the overlay and then sets [EditMode.ActiveMode].
 */
private fun ResetAndSelectDefault(
    pdfViewModel: PdfViewModel,
    readerViewModel: ReaderViewModel
): () -> Unit = {

    pdfViewModel
        .overlay()
        .clear()

    readerViewModel
        .editor()
        .setMode(
            EditMode.ActiveMode
        )
}
