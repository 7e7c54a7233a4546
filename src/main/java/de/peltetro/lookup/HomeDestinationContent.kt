/*
 * Renders the media folder teaser screen for a destination and passes it only the navigation
 * controller. No modifier is held, and the back stack entry is not read.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HomeDestinationContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderHomeDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        app.mediafolder.MediaFolderTeaserScreen(navController = navController)
    }
}
