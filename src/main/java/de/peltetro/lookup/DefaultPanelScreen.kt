/*
 * Shows the annotation filters screen as a navigation destination, handing it only the
 * navController.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import annotationfilter.AnnotationFiltersScreen

class DefaultPanelScreen(
    private val navController: NavHostController,
) {
    /**
     * Neither the animation scope nor the back-stack entry is used, and no modifier is passed on.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        AnnotationFiltersScreen(navController = navController)
    }
}
