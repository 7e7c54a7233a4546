package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class ModifierDestinationContent(
    private val navController: NavHostController,
) {
    @Composable
    fun renderModifierDestination(modifier: Modifier) {
        // Like the first pane, this takes its modifier per call and forwards it to the search
        // help.
        app.search.help.SearchHelpScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
