/*
 * Shows the library categories filter screen with the modifier and controller given at
 * construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterScreen

class CategoriesScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The controller is passed by name, and the entry's arguments and scope are not used.
        LibraryCategoriesFilterScreen(modifier, navController = navController)
    }
}
