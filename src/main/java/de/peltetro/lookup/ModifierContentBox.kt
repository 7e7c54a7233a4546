/*
 * Shows the search screen with a modifier supplied on each call rather than at construction; only
 * navController is held.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.search2.SearchScreen

class ModifierContentBox(
    private val navController: NavHostController,
) {
    @Composable
    fun content(modifier: Modifier): Unit {
        SearchScreen(modifier = modifier, navController = navController)
    }
}
