/*
 * Deselects the drawing selection in the PDF view model first, then cancels the annotation
 * controller's mode; both steps run on every invoke.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel

internal class ShowAndResetAction(
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
) : () -> Unit {

    private fun execute() {
        pdfViewModel.drawingSelectionController.deselect()
        viewModel.annotationController.cancelMode()
    }

    override fun invoke() = execute()

}
