/*
 * Shows the attachments screen as a navigation destination, giving it only the navController.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import annotations.attachments.ui.AttachmentsScreen

class SearchContent(
    private val navController: NavHostController,
) {
    /**
     * The scope and back-stack entry are ignored, so no route arguments reach the attachments
     * screen.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        AttachmentsScreen(navController = navController)
    }
}
