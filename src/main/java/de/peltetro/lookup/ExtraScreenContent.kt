/*
 * Shows the document versions screen for a navigation destination with the modifier and controller
 * stored at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import library.versionslist.DocumentVersionsScreen

class ExtraScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The entry's arguments and the animation scope are not forwarded.
        DocumentVersionsScreen(modifier, navController = navController)
    }
}
