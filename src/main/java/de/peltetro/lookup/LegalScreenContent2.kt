/*
 * Renders the legal item screen as a navigation destination, using the modifier and navController
 * fixed at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.menu.legal.LegalItemScreen

class LegalScreenContent2(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    /**
     * The animation scope and back-stack entry go unused, so this screen gets no route arguments
     * through here.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        LegalItemScreen(modifier = modifier, navController = navController)
    }
}
