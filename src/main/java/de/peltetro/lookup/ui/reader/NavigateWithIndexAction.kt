package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel
import q5.NavController

/**
 * A function that clears the PDF selection and navigates to the index route of the reader.
 *
 * @param pdfViewModel The [PdfViewModel] whose selection is cleared.
 * @param navController The component that controls and performs navigation between screens.
 * @param readerViewModel The [ReaderViewModel] used to provide the base path and file name.
 * @param index The index of the selected item.
 * @return A function that clears the selection and navigates.
 */
private fun NavigateWithIndexAction(
    pdfViewModel: PdfViewModel,
    navController: NavController,
    readerViewModel: ReaderViewModel,
    index: Int
): () -> Unit = {
    pdfViewModel.clearSelection()

    navController.navigate(
        MainTab.indexRoute(
            readerViewModel.basePath(),
            readerViewModel.fileName(),
            index)
    )
}
