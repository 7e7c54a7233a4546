package de.peltetro.lookup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda
import socialnetwork.deprecated.login.SocialNetworkDeprecatedLoginScreen

/**
 * Composable body that takes a Modifier and shows SocialNetworkDeprecatedLoginScreen.
 */
private class NavSocialLoginWrapper(
    private val navController: NavHostController,
) : Lambda<Unit>(3), Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        var changed = changed
        if (changed and 0xe == 0) {
            // Unset modifier bits are filled in from the composer's comparison: 4 changed, 2
            // unchanged.
            changed = changed or if (composer.changed(modifier)) 4 else 2
        }
        // Skip when the modifier is unchanged and the composer allows skipping
        if (changed and 0x5b == 0x12 && composer.skipping) {
            // Skipping keeps the earlier output; no screen call or trace happens.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -2101630283,
                changed,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:235)"
            )
        }
        SocialNetworkDeprecatedLoginScreen(
            modifier = modifier,
            navController = navController,
            viewModel = null,
            composer = composer,
            changed = changed and 0xe or 0x40,
            default = 4,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
