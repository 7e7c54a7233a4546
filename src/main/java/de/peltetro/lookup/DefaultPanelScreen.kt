package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import annotationfilter.AnnotationFiltersScreen

/**
 * Destination content that shows AnnotationFiltersScreen with only the navController.
 */
private class DefaultPanelScreen(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        AnnotationFiltersScreen(navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // invoke composes the content without consulting composer.skipping.
        if (isTraceInProgress())
            traceEventStart(
                key = 901121610,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:413)"
            )
        content(p1, p2)
        // traceEventEnd runs only under the same condition as traceEventStart.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
