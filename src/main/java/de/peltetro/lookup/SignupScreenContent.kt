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
import de.peltetro.lookup.ui.main.account.signup.SignUpScreen

/**
 * Destination content that shows SignUpScreen with the captured modifier and navController.
 */
private class SignupScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        SignUpScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // Composes on every invoke with no skip check; the trace events wrap the content only
        // while tracing is active.
        if (isTraceInProgress())
            traceEventStart(
                key = 1441637820,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:507)"
            )
        content(p1, p2)
        // Matches the start condition, so no end event is emitted without a start.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
