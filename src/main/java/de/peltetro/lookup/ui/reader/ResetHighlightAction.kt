package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel
import app.reader2.EditMode
import app.reader2.StrokeProperty

/**
 * Clears the drawing tool, then saves the drawing selection, whatever the captured mode was.
 */
internal class ResetHighlightAction(
    private val mode: EditMode,
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {

    private fun execute() {
        // Only a drawing-selection mode has a popupState to clear; other modes leave the mode as
        // it is.
        if (mode is EditMode.DrawingSelectionMode) {
            viewModel.annotationController.mode = mode.copy(popupState = StrokeProperty.None)
        }
        // Runs even when the mode check fails, so applyAndSave happens on every call.
        pdfViewModel.drawingSelectionController.applyAndSave()
    }

    override fun invoke() = execute()

}
