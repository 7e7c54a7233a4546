package de.peltetro.lookup.ui.reader

import app.reader.pdf.DrawingState
import app.reader.page.PdfViewModel

/**
 * A function that shows the reader's next drawing state, if any, on the PDF drawing layer.
 *
 * @param readerViewModel The [ReaderViewModel] providing the drawing state.
 * @param pdfViewModel The [PdfViewModel] whose drawing layer shows the state.
 * @return A function that shows the next drawing state.
 */
private fun ShowTextBookmarkAction(
    readerViewModel: ReaderViewModel,
    pdfViewModel: PdfViewModel
): () -> Unit = {
    val textBookmarkState: DrawingState? = readerViewModel
        .undoRedoController
        .redo()

    textBookmarkState
        ?.let { pdfViewModel.shapeController.updateState(it) }
}
