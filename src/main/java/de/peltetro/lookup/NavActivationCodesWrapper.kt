/*
 * Adapts the activation-codes screen to a navigation destination. The wrapper keeps a modifier and
 * the controller, and Content draws ActivationCodesScreen with both each time the destination
 * composes.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesScreen

class NavActivationCodesWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) {
    @Composable
    fun Content(scope: AnimatedVisibilityScope, it: NavBackStackEntry) {
        ActivationCodesScreen(modifier = modifier, navController = navController)
    }
}
