/*
 * Computes a dialog size from the current screen configuration, shrinking the height by whatever
 * the on-screen keyboard covers.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

@Composable
fun dialogSize(maxHeight: Dp): DpSize {
    // This is the keyboard's bottom inset as a dp number, and it is zero when the keyboard is
    // hidden.
    val windowInsets =
        WindowInsets.ime
            .asPaddingValues()
            .calculateBottomPadding()
            .value
    val context = LocalConfiguration.current
    val screenWidth = context.screenWidthDp
    val screenHeight = context.screenHeightDp

    // At most 90% of the screen width and no more than 600dp
    val dialogWidth = ((screenWidth * 0.9f).coerceAtMost(600f)).dp
    // The height is the screen height minus the keyboard inset, capped by maxHeight. A 700 dp
    // screen with a 300 dp keyboard and a 600 dp cap gives 400 dp.
    val dialogHeight = (screenHeight - windowInsets).coerceAtMost(maxHeight.value).dp

    return DpSize(
        width = dialogWidth,
        height = dialogHeight,
    )
}
