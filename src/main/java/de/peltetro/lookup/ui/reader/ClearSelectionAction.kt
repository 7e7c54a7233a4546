package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

/**
 * A class representing the action to clear the drawing in the reader and PDF viewer.
 *
 * @param readerViewModel The [ReaderViewModel] used to manage the reader's state.
 * @param pdfViewModel The [PdfViewModel] used to manage the PDF viewer's state.
 */
private class ClearSelectionAction(
    private val readerViewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel
) : () -> Unit {
    /** Clears the reader's drawing and then the PDF drawing layer. */
    override fun invoke() {
        // Clears the reader's drawing before the PDF layer, in that fixed order.
        readerViewModel.undoRedoController.clear()

        // The PDF drawing layer is cleared second, so both stores end up empty.
        pdfViewModel.shapeController.clearOperations()
    }
}
