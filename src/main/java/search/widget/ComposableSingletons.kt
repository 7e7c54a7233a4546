/*
 * Keeps a single composable lambda, held in an object, that draws a 1 dp vertical divider in the
 * theme's onSurface color, so every caller shares the same instance.
 */
package search.widget

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import account.widget2.VerticalDivider

internal object ComposableSingletons {

    val searchModeSwitchLambda: @Composable () -> Unit = {
        VerticalDivider(
            color = MaterialTheme.colors.onSurface,
            thickness = 1.dp,
        )
    }

}
