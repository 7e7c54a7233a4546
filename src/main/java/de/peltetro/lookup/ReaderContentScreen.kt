package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.ContentScreen

/**
 * Destination content that shows ContentScreen; the scope and back stack entry are not used.
 */
private class ReaderContentScreen(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        ContentScreen(navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // No skip check here, so ContentScreen composes every time invoke runs.
        if (isTraceInProgress())
            traceEventStart(
                key = -1276005329,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:342)"
            )
        content(p1, p2)
        // This check matches the one before traceEventStart, so the trace events stay paired.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
