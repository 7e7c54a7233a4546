/*
 * Renders the search screen with the stored navigation controller and a modifier that the caller
 * supplies on each call rather than at construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class FirstPaneContent(
    private val navController: NavHostController,
) {
    @Composable
    fun renderFirstPane(modifier: Modifier) {
        app.search2.SearchScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
