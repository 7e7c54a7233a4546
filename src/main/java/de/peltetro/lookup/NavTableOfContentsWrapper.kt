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
import app.search.toc.TableOfContentScreen

/**
 * Navigation destination body for TableOfContentScreen; the back stack entry is not read.
 */
private class NavTableOfContentsWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -538404384,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:294)"
            )
        }
        // Change bits come from the outer composable's flags (outerChanged), not this lambda's
        // changed, since modifier is captured from there.
        TableOfContentScreen(
            modifier = modifier,
            navController = navController,
            viewModel = null,
            composer = composer,
            changed = outerChanged and 0xe or 0x40,
            default = 4,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
