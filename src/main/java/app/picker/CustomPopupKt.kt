/*
 * Wraps caller content in a modal dialog with a fixed size, a title bar and one close button. The
 * title bar's cross button calls onCloseClick. A dismiss request, such as a back press or a tap
 * outside, calls onClose, which does nothing by default.
 */
package app.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.peltetro.lookup.ui.util.Dialogs
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ActionButton
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.dialogBackground

@Composable
fun CustomPopup(
    title: String,
    onCloseClick: () -> Unit,
    onClose: () -> Unit = { },
    spacing: DpSize = Dialogs.mediumSize,
    content: @Composable () -> Unit
) {
    // Without usePlatformDefaultWidth = false, the platform's default dialog width would override
    // the width given by spacing.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier.size(spacing.width, spacing.height).dialogBackground(),
        ) {
            ScreenScaffold(
                topBar = {
                    TopAppBar(
                        title = title,
                        actions = listOf({
                            // With the default onClose, this button is the only way out, so the
                            // caller must stop showing the popup inside onCloseClick.
                            ActionButton(
                                icon = R.drawable.ic_cross,
                                onClick = { onCloseClick() }
                            )
                        }),
                        backgroundColor = Color.Transparent
                    )
                },
                content = { content() }
            )
        }
    }
}
