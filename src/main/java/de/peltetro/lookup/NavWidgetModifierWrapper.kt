package de.peltetro.lookup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda
import purchase.PurchaseScreen

/**
 * Composable body that takes a Modifier and shows PurchaseScreen with the captured nav controller.
 */
private class NavWidgetModifierWrapper(
    private val navController: NavHostController,
) : Lambda<Unit>(3), Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        var changed = changed
        if (changed and 0xe == 0) {
            // When the caller left the modifier bits unset, mark them as changed (4) or unchanged
            // (2) by asking the composer to compare against the last value.
            changed = changed or if (composer.changed(modifier)) 4 else 2
        }
        // Skip when the modifier is unchanged and the composer allows skipping
        if (changed and 0x5b == 0x12 && composer.skipping) {
            // Leaves the group untouched so the previous screen output is kept as is.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1925467837,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:431)"
            )
        }
        // Passes only the modifier's change bits (mask 0xe) on, plus 0x40; default 4 leaves
        // viewModel to the callee's own default.
        PurchaseScreen(
            modifier = modifier,
            navController = navController,
            viewModel = null,
            composer = composer,
            changed = changed and 0xe or 0x40,
            default = 4,
        )
        // Must pair with the traceEventStart above, which ran under the same check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
