/*
 * Exposes two dialog sizes through composable getters that are recomputed on each read and differ
 * only in the height cap passed to dialogSize.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** Dialog sizes limited by the current screen. */
class Dialogs {

    companion object {
        val smallSize: DpSize
            @Composable
            get() = dialogSize(maxHeight = 200.dp)

        val mediumSize: DpSize
            @Composable
            get() = dialogSize(maxHeight = 600.dp)
    }
}
