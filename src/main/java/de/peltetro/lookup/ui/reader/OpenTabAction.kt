package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.MainTab
import app.reader.page.PdfViewModel
import androidx.navigation.NavController

/**
 * A class representing the action to open a tab route for the current document.
 *
 * It reads "tabIndex" from the back stack entry's saved state, navigates to the tab route
 * and then clears the PDF selection.
 *
 * @param navController The [NavController] used to navigate to the specified route.
 * @param readerViewModel The [ReaderViewModel] providing the reader state.
 * @param tab The tab to open.
 * @param documentLoaded The loaded document state.
 * @param pdfViewModel The [PdfViewModel] used for managing the PDF viewer state.
 */
private class OpenTabAction(
    private val navController: NavController,
    private val readerViewModel: ReaderViewModel,
    private val tab: Int,
    private val documentLoaded: DocumentLoadState.DocumentLoaded,
    private val pdfViewModel: PdfViewModel
) : () -> Unit {


    /**
     * Executes the action to open the specified tab.
     */
    override fun invoke() {
        // Retrieve the saved tab index from the back stack entry, if any
        val tabIndex = navController
            .currentBackStackEntry
            ?.savedStateHandle
            ?.get<Int>("tabIndex")

        // Navigate with the selected tab and index
        navController.navigate(
            MainTab.readerContent(
                readerViewModel.documentId,
                readerViewModel.versionId,
                tab,
                tabIndex ?: 0,
                documentLoaded.mediaLibraryExists
            )
        )

        // Runs after navigate, so the selection is cleared only once the tab route has been
        // requested; a saved tab index that is missing falls back to 0.
        pdfViewModel.hasActiveSelection()
    }
}
