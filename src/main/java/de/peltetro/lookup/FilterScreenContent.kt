/*
 * Shows the library downloads screen for a navigation destination with the modifier and controller
 * stored at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.library.downloads.LibraryDownloadsScreen

class FilterScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Scope and entry are accepted but not forwarded to the screen.
        LibraryDownloadsScreen(modifier, navController = navController)
    }
}
