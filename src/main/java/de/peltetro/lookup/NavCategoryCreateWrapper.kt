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
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen

/**
 * Navigation destination body for CreateCategoryScreen; the back stack entry is not read.
 */
private class NavCategoryCreateWrapper(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val outerChanged: Int,
) : Lambda<Unit>(4), Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                2050433310,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:307)"
            )
        }
        CreateCategoryScreen(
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
