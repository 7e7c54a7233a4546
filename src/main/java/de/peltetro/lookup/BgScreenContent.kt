/*
 * Renders the publication details screen as a navigation destination, passing on the modifier and
 * navController given at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import details.PublicationDetailsScreen

class BgScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    /**
     * Both lambda parameters are ignored, so no back-stack arguments reach the details screen from
     * here.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        PublicationDetailsScreen(modifier = modifier, navController = navController)
    }
}
