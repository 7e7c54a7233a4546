package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.search2.SearchScreen

/**
 * Composable lambda that renders SearchScreen with the modifier passed in at call time.
 */
private class ModifierContentBox(
    private val navController: NavHostController,
) : Function3<Modifier, Composer, Int, Unit> {
    @Composable
    fun content(modifier: Modifier): Unit {
        SearchScreen(modifier = modifier, navController = navController)
    }

    override fun invoke(modifier: Modifier, composer: Composer, int: Int) {
        var dirty = int
        // Record whether the modifier changed since the last composition.
        if ((dirty and 0xe) == 0) {
            // Bit 4 marks the modifier as changed and bit 2 as unchanged.
            dirty = dirty or if (composer.changed(modifier)) 4 else 2
        }
        // Skips the search screen only when these bits equal 18 and the composer allows skipping.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = -480514482,
                    dirty1 = dirty,
                    dirty2 = -1,
                    info = "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:211)"
                )
            }
            content(modifier)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
