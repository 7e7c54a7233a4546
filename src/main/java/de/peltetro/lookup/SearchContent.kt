package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import annotations.attachments.ui.AttachmentsScreen

/**
 * Destination content that shows AttachmentsScreen with only the navController.
 */
private class SearchContent(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        AttachmentsScreen(navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // No skip check is made, so AttachmentsScreen recomposes on every invoke.
        if (isTraceInProgress())
            traceEventStart(
                key = 18413518,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:352)"
            )
        content(p1, p2)
        // Only ends a trace section that was started under the same condition.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
