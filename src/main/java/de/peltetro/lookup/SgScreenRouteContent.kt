/*
 * Stores a modifier and navigation controller at construction and renders the languages screen
 * with them whenever this route is composed.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import app.viewmodel.LanguagesScreen

class SgScreenRouteContent
(
    private val modifier: Modifier,
    private val navController: NavHostController,
)
{
    @Composable
    fun renderRoute(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
    {
        // Passes the construction-time pair unchanged, so every composition of this route shares
        // them.
        LanguagesScreen(modifier , navController)
    }
}
