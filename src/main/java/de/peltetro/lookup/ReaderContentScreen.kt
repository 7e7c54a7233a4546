/*
 * Shows the reader's content screen as a navigation destination, passing it only the
 * navController.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.ContentScreen

class ReaderContentScreen(
    private val navController: NavHostController,
) {
    /**
     * The animation scope and back-stack entry are ignored, so no route arguments are read here.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        ContentScreen(navController = navController)
    }
}
