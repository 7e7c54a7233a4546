/*
 * Holds a navigation controller and renders the activation code details screen with a modifier
 * supplied at call time.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsScreen

class ActivationCodesContent(
    private val navController: NavHostController,
) {
    @Composable
    fun renderModifierContent(modifier: Modifier) {

        // The modifier comes from each call, while the controller stays fixed from construction.
        ActivationCodeDetailsScreen(modifier, navController)
    }
}
