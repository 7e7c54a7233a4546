package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.reader.image.ImageViewer

/**
 * Destination content that opens ImageViewer for the URL given in the route arguments.
 */
private class ImageViewerContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(
        it: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ): Unit {
        // Both !! operators throw if the entry has no arguments or no "url" string, so the route
        // must always supply one.
        ImageViewer(
            modifier,
            navController,
            backStackEntry.arguments!!.getString("url")!!
        )
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // Tracing wraps the content only when active; it has no effect on what is composed.
        if (isTraceInProgress())
            traceEventStart(
                key = -1038859001,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:518)"
            )
        content(p1, p2)
        if (isTraceInProgress())
            traceEventEnd()
    }
}
