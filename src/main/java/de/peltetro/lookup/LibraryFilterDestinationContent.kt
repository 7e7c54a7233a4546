/*
 * Renders the library filters screen inside a destination's AnimatedContentScope and forwards the
 * stored modifier and navigation controller. The back stack entry parameter is not used, so any
 * route arguments are not passed on.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LibraryFilterDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderLibraryFilterDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        de.peltetro.lookup.ui.main.library.filter.LibraryFiltersScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
