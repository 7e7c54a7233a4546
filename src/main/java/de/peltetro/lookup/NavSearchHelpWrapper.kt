/*
 * Hosts the search help screen. The modifier is supplied on each call to Content rather than
 * stored, while the controller is kept from construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.search.help.SearchHelpScreen

class NavSearchHelpWrapper(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(modifier: Modifier) {
        SearchHelpScreen(modifier = modifier, navController = navController)
    }
}
