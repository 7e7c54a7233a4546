/*
 * Holds a modifier and navigation controller and renders the create-category screen with both when
 * called from a destination's AnimatedContentScope. The back stack entry parameter is accepted but
 * never read.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CategoryCreateDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderCategoryCreateDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
