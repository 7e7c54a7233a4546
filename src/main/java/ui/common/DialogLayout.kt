/*
 * Caps a composable's width at the medium dialog width; composed reads the size again for each
 * element the modifier is applied to.
 */
package ui.common

import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import de.peltetro.lookup.ui.util.Dialogs

/**
 * Keeps a dialog within the dialog width of the current screen (90% of it, at most 600dp).
 */
fun Modifier.dialogLayout() = composed {
    widthIn(max = Dialogs.mediumSize.width)
}
