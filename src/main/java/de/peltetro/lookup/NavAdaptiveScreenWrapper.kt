/*
 * Picks the menu layout for one navigation destination. Content checks isTablet on each
 * composition and draws the tablet or phone menu with the stored modifier and controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.menu.MenuScreenPhone
import app.menu.MenuScreenTablet
import de.peltetro.lookup.ui.util.isTablet

class NavAdaptiveScreenWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        // Evaluated during composition, so the tablet menu appears when isTablet is true and the
        // phone menu appears otherwise.
        if (isTablet) {
            MenuScreenTablet(modifier = modifier, navController = navController)
        } else {
            MenuScreenPhone(modifier = modifier, navController = navController)
        }
    }
}
