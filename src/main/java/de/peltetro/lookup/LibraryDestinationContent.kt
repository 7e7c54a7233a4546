/*
 * Renders the library screen for a navigation destination with the modifier and controller given
 * at construction. The back stack entry is not read, so route arguments do not reach the screen
 * through this call.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LibraryDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderLibraryDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        de.peltetro.lookup.ui.main.library.LibraryScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
