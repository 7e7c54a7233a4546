/*
 * Shows the print shop screen, taking its modifier per call and keeping only the navController.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.printshop.PrintShopScreen

class ModifierDiContent(
    private val navController: NavHostController,
) {
    @Composable
    fun content(it: Modifier): Unit {
        PrintShopScreen(modifier = it, navController = navController)
    }
}
