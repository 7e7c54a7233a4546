/*
 * Renders the reader screen for a destination with only the navigation controller. It takes no
 * modifier, and the back stack entry is neither read nor passed on.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ReaderDestinationContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderReaderDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        de.peltetro.lookup.ui.reader.ReaderScreen(
            navController = navController,
        )
    }
}
