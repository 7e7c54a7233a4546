/*
 * Hosts the category-creation screen in a navigation destination. Content passes the stored
 * modifier and controller to CreateCategoryScreen, and its parameters match a destination's
 * content lambda: a visibility scope plus the back-stack entry.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen

class NavCategoryCreateWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        CreateCategoryScreen(modifier = modifier, navController = navController)
    }
}
