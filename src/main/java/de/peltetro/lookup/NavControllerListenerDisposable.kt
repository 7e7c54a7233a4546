/*
 * Acts as a DisposableEffect result that removes a destination-changed listener from the
 * controller when the effect leaves composition or restarts.
 */
package de.peltetro.lookup

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController

class NavControllerListenerDisposable(
    private val navController: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
    }
}
