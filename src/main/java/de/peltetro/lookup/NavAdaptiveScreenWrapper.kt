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
import app.menu.MenuScreenPhone
import app.menu.MenuScreenTablet
import de.peltetro.lookup.ui.util.isTablet

/**
 * Navigation destination body that picks the tablet or phone menu at composition time.
 */
private class NavAdaptiveScreenWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1783829702,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:445)"
            )
        }
        // Each branch gets its own replaceable group key so switching between tablet and phone
        // layouts replaces the slot contents instead of mixing their state.
        if (isTablet) {
            composer.startReplaceableGroup(142689069)
            MenuScreenTablet(
                modifier = modifier,
                navController = navController,
                viewModel = null,
                composer = composer,
                changed = outerChanged and 0xe or 0x40,
                default = 4,
            )
            // Must close the group opened for this branch before leaving it.
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(142689180)
            MenuScreenPhone(
                modifier = modifier,
                navController = navController,
                viewModel = null,
                composer = composer,
                changed = outerChanged and 0xe or 0x40,
                default = 4,
            )
            composer.endReplaceableGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
