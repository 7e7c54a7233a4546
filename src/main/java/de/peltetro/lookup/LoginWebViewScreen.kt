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
import de.peltetro.lookup.ui.main.account.login.weka.WekaWebScreen

/**
 * Destination content for the login web screen, which reads its URL from the back stack entry.
 */
private class LoginWebViewScreen(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        // Falls back to "about:blank" when the entry has no arguments or no "url" string, so a
        // missing argument never throws here.
        WekaWebScreen(
            modifier = modifier,
            navController = navController,
            url = it2.arguments?.getString("url") ?: "about:blank"
        )
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // Tracing is optional; the content composes whether tracing is on or off.
        if (isTraceInProgress())
            traceEventStart(
                key = 2100703901,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:503)"
            )
        content(p1, p2)
        if (isTraceInProgress())
            traceEventEnd()
    }
}
