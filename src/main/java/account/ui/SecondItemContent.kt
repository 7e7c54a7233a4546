/*
 * Shows a horizontal divider as item content; it is callable only inside a lazy list item scope.
 */
package account.ui

import account.widget2.HorizontalDivider
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.SecondItemContent() {
    HorizontalDivider()
}
