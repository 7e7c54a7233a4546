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
import de.peltetro.lookup.ui.reader.media.video.VideoViewer

/**
 * Navigation destination body for VideoViewer, the only wrapper here that reads the back stack
 * entry.
 */
private class NavVideoPlayerWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1668551857,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:528)"
            )
        }
        VideoViewer(
            modifier = modifier,
            navController = navController,
            url = backStackEntry.arguments!!.getString("url")!!,
            composer = composer,
            changed = outerChanged and 0xe or 0x40,
            default = 0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
