package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

/**
 * CloseAndResetAction closes the current reading session and resets the reader state.
 *
 * @param pdfViewModel The [PdfViewModel] whose selection is cleared.
 * @param readerViewModel The [ReaderViewModel] whose editor is reset and which is closed and saved.
 */
private class CloseAndResetAction(
    private val pdfViewModel: PdfViewModel,
    private val readerViewModel: ReaderViewModel
) : () -> Unit {
    /** Executes the close and reset actions for the reader. */
    override fun invoke() {
        // The selection is cleared first, while the session is still open.
        pdfViewModel.clearSelection()

        // The editor is reset before close so no half-finished edit outlives the session.
        readerViewModel.editor().reset()

        // Closes the session before saving, so the saved state reflects the closed reader.
        readerViewModel.close()

        // Saving last keeps the stored state in step with everything changed above.
        readerViewModel.saveState()
    }
}
