/*
 * Renders the sign-up screen as a navigation destination with the modifier and navController fixed
 * at construction.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.account.signup.SignUpScreen

class SignupScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    /**
     * Both lambda parameters are unused, so the sign-up screen receives no route arguments from
     * here.
     */
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        SignUpScreen(modifier = modifier, navController = navController)
    }
}
