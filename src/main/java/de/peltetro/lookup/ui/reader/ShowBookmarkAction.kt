package de.peltetro.lookup.ui.reader

import app.reader.pdf.DrawingState
import app.reader.page.PdfViewModel

/**
 * A function that shows the reader's previous drawing state, if any, on the PDF drawing layer.
 *
 * @param readerViewModel The [ReaderViewModel] providing the drawing state.
 * @param pdfViewModel The [PdfViewModel] whose drawing layer shows the state.
 * @return A function that shows the previous drawing state.
 */
private fun ShowBookmarkAction(
    readerViewModel: ReaderViewModel,
    pdfViewModel: PdfViewModel
): () -> Unit = {
    val defaultEditState: DrawingState? = readerViewModel
        .undoRedoController
        .undo()

    defaultEditState
        ?.let { pdfViewModel.shapeController.updateState(it) }

}
