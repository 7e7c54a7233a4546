/*
 * Picks which login screen to show from a build-wide edition constant, giving either one the same
 * modifier and navController.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.annotations.data.Edition
import account.login.screen.LoginScreen
import de.peltetro.lookup.ui.main.account.login.weka.EditionLoginScreen

class LoginScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        // Only the single Edition value tested here gets the edition-specific login; every other
        // edition falls through to the generic LoginScreen.
        if (AvailabilityConstants.EDITION == Edition.WEKA) {
            EditionLoginScreen(modifier = modifier, navController = navController)
            // Returning here keeps the generic login screen from also being composed below it.
            return
        }
        LoginScreen(modifier = modifier, navController = navController)
    }
}
