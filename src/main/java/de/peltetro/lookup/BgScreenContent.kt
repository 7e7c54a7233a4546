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
import details.PublicationDetailsScreen

/**
 * Destination content that shows PublicationDetailsScreen with the captured modifier and
 * navController.
 */
private class BgScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        PublicationDetailsScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // Content composes unconditionally; tracing only brackets it when active.
        if (isTraceInProgress())
            traceEventStart(
                key = -1832823231,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:285)"
            )
        content(p1, p2)
        // traceEventEnd runs only under the same condition as traceEventStart.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
