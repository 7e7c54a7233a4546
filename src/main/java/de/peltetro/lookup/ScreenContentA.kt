/*
 * Shows the legal screen for a navigation destination with the modifier and controller stored at
 * construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.legal.LegalScreen

class ScreenContentA(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Route arguments from the entry are not used.
        LegalScreen(modifier, navController)
    }
}
