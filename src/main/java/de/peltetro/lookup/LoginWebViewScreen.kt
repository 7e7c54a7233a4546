/*
 * Opens the web login screen on a URL taken from the back-stack entry's string argument named url.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.account.login.weka.WekaWebScreen

class LoginWebViewScreen(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        // If the entry has no arguments or no url string, the screen loads about:blank instead of
        // failing.
        WekaWebScreen(
            modifier = modifier,
            navController = navController,
            url = it2.arguments?.getString("url") ?: "about:blank"
        )
    }
}
