package de.peltetro.lookup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda
import news2.NewsDetailsScreen

/**
 * Navigation destination body for NewsDetailsScreen; the back stack entry is not read.
 */
private class NavNewsDetailsWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                489410855,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:443)"
            )
        }
        // As with NewsScreen, viewModel comes second, hence 0x200 and default 2.
        NewsDetailsScreen(
            modifier = modifier,
            viewModel = null,
            navController = navController,
            composer = composer,
            changed = outerChanged and 0xe or 0x200,
            default = 2,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
