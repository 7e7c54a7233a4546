/*
 * Renders the account root screen for a navigation destination, using only the controller stored
 * at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import account.ui.AccountRootScreen

class AccountRootContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Scope and entry go unused, so no route arguments are read.
        AccountRootScreen(navController)
    }
}
