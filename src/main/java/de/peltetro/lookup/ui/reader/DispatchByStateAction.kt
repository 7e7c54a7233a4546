/*
 * Branches on the mode captured at construction: SelectingMode cancels the search on the search
 * results controller, while every other mode closes the PDF view model.
 */
package de.peltetro.lookup.ui.reader

import app.reader.page.PdfViewModel
import app.reader2.EditMode

internal class DispatchByStateAction(
    private val mode: EditMode,
    private val pdfViewModel: PdfViewModel,
) : () -> Unit {

    private fun execute() {
        when (mode) {
            is EditMode.SelectingMode -> pdfViewModel.searchResultsController.cancelSearch()
            else -> pdfViewModel.close()
        }
    }

    override fun invoke() = execute()

}
