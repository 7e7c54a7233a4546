package de.peltetro.lookup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFileScreen

/**
 * Navigation destination body for MediaFileScreen; it captures no modifier.
 */
private class NavMediaDetailsWrapper(
    private val navController: NavHostController,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1312832365,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:363)"
            )
        }
        // Modifier is null and default 5 lets the callee fill in both modifier and viewModel
        // itself; no outer change bits exist to pass.
        MediaFileScreen(
            modifier = null,
            navController = navController,
            viewModel = null,
            composer = composer,
            changed = 0x40,
            default = 5,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
