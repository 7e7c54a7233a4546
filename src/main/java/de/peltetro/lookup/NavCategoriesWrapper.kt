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
import lookup2.CategoriesScreen

/**
 * Navigation destination body for CategoriesScreen in non-edit mode.
 */
private class NavCategoriesWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                756014463,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:302)"
            )
        }
        // Default 12 lets the callee supply two of its own defaults; isEdit is still passed as
        // false here.
        CategoriesScreen(
            modifier = modifier,
            navController = navController,
            isEdit = false,
            viewModel = null,
            composer = composer,
            changed = outerChanged and 0xe or 0x40,
            default = 12,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
