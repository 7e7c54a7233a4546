package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

/**
 * A class representing the action to clear the PDF selection and reload the reader.
 *
 * @param pdfViewModel The [PdfViewModel] used to interact with the PDF view.
 * @param readerViewModel The [ReaderViewModel] used to reload the reader.
 */
private class CloseAndReloadAction(
    private val pdfViewModel: PdfViewModel,
    private val readerViewModel: ReaderViewModel
) : () -> Unit {
    /**
     * Clears the selection via [PdfViewModel.clearSelection], then reloads via [ReaderViewModel.reload].
     */
    override fun invoke() {
        // Clears the selection before reload, so no selection is carried into the reloaded
        // content.
        pdfViewModel.clearSelection()

        // Reloads the reader; the reader view model itself is not closed or saved here.
        readerViewModel.reload()
    }
}
