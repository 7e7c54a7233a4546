package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class SearchDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderSearchDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        // Arguments in backStackEntry are not forwarded here; only the modifier and controller
        // reach the themes screen.
        ui.theme.screen.ThemesScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
