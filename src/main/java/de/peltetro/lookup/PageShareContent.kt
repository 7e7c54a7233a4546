/*
 * Shows the page share screen, taking the modifier on each call while the controller is fixed at
 * construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.page_share.PageShareScreen

class PageShareContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(modifier: Modifier) {
        PageShareScreen(modifier, navController = navController)
    }
}
