package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ui.about.AboutScreen

/**
 * Delegates to AboutScreen with the stored modifier and controller, and reads no route arguments
 * from the entry.
 */
class AboutScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AboutScreen(modifier, navController)
    }
}
