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
import app.annotations.data.Edition
import account.login.screen.LoginScreen
import de.peltetro.lookup.ui.main.account.login.weka.EditionLoginScreen

/**
 * Navigation destination content that picks the login screen by the configured edition.
 */
private class LoginScreenContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    fun content(it: AnimatedContentScope, it2: NavBackStackEntry): Unit {
        // The early return makes the edition check exclusive: the edition screen and LoginScreen
        // never compose together.
        if (Config.edition == Edition.WEKA) {
            EditionLoginScreen(modifier = modifier, navController = navController)
            return
        }
        // Default path for every edition other than WEKA.
        LoginScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        p3: Composer,
        p4: Int,
    ) {
        // This invoke never checks the skip state, so the content recomposes whenever invoke runs.
        if (isTraceInProgress())
            traceEventStart(
                key = -1535197314,
                dirty1 = p4,
                dirty2 = -1,
                info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:496)"
            )
        content(p1, p2)
        // Closes the trace section only if tracing is active, mirroring the start check.
        if (isTraceInProgress())
            traceEventEnd()
    }
}
