package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class BookmarksDestinationContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderBookmarksDestination(
        backStackEntry: NavBackStackEntry,
    ) {
        // Bookmarks gets the stored modifier and controller; backStackEntry is unused.
        bookmarks.BookmarksScreen(
            modifier = modifier,
            navController = navController,
        )
    }
}
