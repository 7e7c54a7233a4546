/*
 * Sets the annotation mode to ActiveMode, then calls deleteAndClear on the PDF view model's search
 * controller, in that order on every invoke.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel
import app.reader2.EditMode

internal class ResetStateAndCloseAction(
    private val viewModel: ReaderViewModel,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {

    private fun execute() {
        viewModel.annotationController.mode = EditMode.ActiveMode
        pdfViewModel.searchController.deleteAndClear()
    }

    override fun invoke() = execute()

}
