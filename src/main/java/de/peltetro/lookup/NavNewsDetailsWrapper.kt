/*
 * Hosts the news details screen in a navigation destination. The stored modifier and controller go
 * straight to NewsDetailsScreen each time Content composes, matching a destination's
 * scope-plus-entry content shape.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import news2.NewsDetailsScreen

class NavNewsDetailsWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        NewsDetailsScreen(modifier = modifier, navController = navController)
    }
}
