/*
 * Shows the change password screen for a navigation destination with the modifier and controller
 * stored at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.account.password.ChangePasswordScreen

class PasswordScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The animation scope and entry are not passed through.
        ChangePasswordScreen(modifier, navController)
    }
}
