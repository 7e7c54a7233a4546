/*
 * Captures a modifier and navigation controller when built, then renders the category publications
 * screen with them each time this route is composed.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import app.ui.categorypublications.CategoryPublicationsScreen

class QgScreenRouteContent
(
    private val modifier: Modifier,
    private val navController: NavHostController,
)
{
    @Composable
    fun renderRoute(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
    {
        // The modifier and controller come from construction, so they stay the same across
        // recompositions.
        CategoryPublicationsScreen(modifier, navController)
    }
}
