/*
 * Shows the legal item screen for a navigation destination with the modifier and controller stored
 * at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.menu.legal.LegalItemScreen

class LegalScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // No route arguments are read from the entry.
        LegalItemScreen(modifier, navController = navController)
    }
}
