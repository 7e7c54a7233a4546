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
import de.peltetro.lookup.ui.main.menu.legal.LegalItemScreen

/**
 * Destination content that shows LegalItemScreen; the back stack entry is ignored.
 */
private class LegalScreenContent2(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        LegalItemScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // No skip handling is done here, so each invoke composes LegalItemScreen.
        if (isTraceInProgress())
            traceEventStart(
                key = 782571739,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:510)"
            )
        content(p1, p2)
        // Matches the start check, keeping the trace events balanced.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
