/*
 * Hosts the categories screen in a navigation destination. The constructor keeps a modifier and
 * the controller, and Content draws CategoriesScreen with both, so that screen navigates through
 * the shared controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import lookup2.CategoriesScreen

class NavCategoriesWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        CategoriesScreen(modifier = modifier, navController = navController)
    }
}
