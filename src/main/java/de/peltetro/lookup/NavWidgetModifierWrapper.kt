/*
 * Hosts the purchase screen. Content takes the modifier on each call and pairs it with the
 * controller stored at construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import purchase.PurchaseScreen

class NavWidgetModifierWrapper(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(modifier: Modifier) {
        PurchaseScreen(modifier = modifier, navController = navController)
    }
}
