/*
 * Shows the app logo as item content; it is callable only inside a lazy list item scope.
 */
package account.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ui.common.AppLogo

@Composable
private fun LazyItemScope.FirstItemContent() {
    AppLogo()
}
