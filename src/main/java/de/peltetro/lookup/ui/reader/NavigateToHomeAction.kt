package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.MainTab
import q5.NavController

/**
 * Navigates to the home route built from the reader's file name.
 *
 * @param navController The [NavController] used to perform navigation.
 * @param readerViewModel The [ReaderViewModel] used to retrieve the filename for navigation.
 * @return A function that navigates to the home route.
 */
private fun NavigateToHomeAction(
    navController: NavController,
    readerViewModel: ReaderViewModel
): () -> Unit = {
    navController.navigate(
        MainTab.homeRoute(readerViewModel.fileName())
    )
}
