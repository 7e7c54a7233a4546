/*
 * Shows the account screen for a navigation destination, passing the modifier and controller fixed
 * at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.account.account.AccountScreen

class AccountScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Neither the animation scope nor the entry's arguments reach the screen.
        AccountScreen(modifier, navController)
    }
}
