package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.printshop.PrintShopScreen

/**
 * Composable lambda that renders PrintShopScreen with the modifier received at call time, not a
 * captured one.
 */
private class ModifierDiContent(
    private val navController: NavHostController,
) : Function3<Modifier, Composer, Int, Unit> {
    @Composable
    fun content(it: Modifier): Unit {
        PrintShopScreen(modifier = it, navController = navController)
    }

    override fun invoke(modifier: Modifier, composer: Composer, int: Int) {
        var dirty = int
        // Record whether the modifier changed since the last composition.
        if ((dirty and 0xe) == 0) {
            // Bit 4 means the modifier changed and bit 2 means it did not.
            dirty = dirty or if (composer.changed(modifier)) 4 else 2
        }
        // Skips only when these bits equal 18 and the composer is skipping.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = 1369915503,
                    dirty1 = dirty,
                    dirty2 = -1,
                    info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:423)"
                )
            }
            content(modifier)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
