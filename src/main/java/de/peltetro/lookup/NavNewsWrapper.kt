/*
 * Hosts the news screen in a navigation destination. Content hands the modifier and controller
 * kept at construction to NewsScreen on every composition, so that screen navigates through the
 * shared controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ui.news.NewsScreen

class NavNewsWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        NewsScreen(modifier = modifier, navController = navController)
    }
}
