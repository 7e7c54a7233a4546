/*
 * Hosts the media-file details screen in a navigation destination. Unlike the wrappers that take a
 * modifier, it stores only the controller, so MediaFileScreen receives just that controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFileScreen

class NavMediaDetailsWrapper(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        MediaFileScreen(navController = navController)
    }
}
