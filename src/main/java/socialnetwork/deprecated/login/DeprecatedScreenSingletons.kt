/*
 * Holds a shared top-bar composable that draws the default TopAppBar.
 */
package socialnetwork.deprecated.login

import androidx.compose.runtime.Composable
import ui.common.TopAppBar

internal object DeprecatedScreenSingletons {
    val topBar: @Composable () -> Unit = {
        TopAppBar()
    }
}
