/*
 * Wraps a modifier and navigation controller so a destination in the navigation graph can render
 * the library downloads screen. The AnimatedContentScope receiver means it can only be called
 * inside an animated destination block.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class BookmarksDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderBookmarksDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        // The download manager gets the stored modifier and controller; backStackEntry is unused.
        app.library.downloads.LibraryDownloadsScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
