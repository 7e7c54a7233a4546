package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel
import q5.NavController

/**
 * A class representing the action to navigate to a specific chapter within the reader.
 *
 * It clears the PDF selection, saves the reader state and navigates to the chapter route.
 *
 * @param pdfViewModel The [PdfViewModel] used to interact with the PDF view.
 * @param readerViewModel The [ReaderViewModel] used to interact with the reader state and UI.
 * @param navController The [NavController] used to navigate to the specified chapter.
 * @param index The index of the chapter to navigate to within the document.
 */
private class OpenChapterAction(
    private val pdfViewModel: PdfViewModel,
    private val readerViewModel: ReaderViewModel,
    private val navController: NavController,
    private val index: Int
) : () -> Unit {
    /**
     * Executes the action to navigate to the specified chapter within the reader.
     */
    override fun invoke() {
        // Clears the selection first so none of it is carried to the chapter screen.
        pdfViewModel.clearSelection()

        // Saves before navigating, so the reader state is stored before the chapter route opens.
        readerViewModel.saveState()

        // Navigate to the specified chapter
        navController.navigate(
            MainTab.chapterRoute(
                readerViewModel.basePath(),
                readerViewModel.fileName(),
                index
            )
        )
    }
}
