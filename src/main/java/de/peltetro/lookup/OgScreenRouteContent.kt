/*
 * Binds a modifier and navigation controller at construction and renders the categories screen
 * with them whenever this route is composed.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import lookup2.CategoriesScreen

class OgScreenRouteContent
(
    private val modifier: Modifier,
    private val navController: NavHostController,
)
{
    @Composable
    fun renderRoute(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
    {
        // Both values are fixed at construction, so every composition of this route uses the same
        // pair.
        CategoriesScreen(modifier , navController)
    }
}
