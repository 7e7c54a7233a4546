package app.dialog

import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.DialogProperties
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.dialogLayout

/**
 * An alert dialog composable which displays the given title, custom content and
 * the given buttons.
 *
 * @param title The optional title above the content.
 * @param confirmText The title for the confirm button.
 * @param dismissText The optional title for the dismiss button.
 * @param onConfirm The action that should be done if the confirm button gets clicked.
 * @param isConfirmEnabled Optional callback which returns if the confirm button is enabled.
 * @param dismissible If it should be possible to dismiss the dialog by
 *                              clicking outside of it or pressing back.
 * @param onDismiss Optional action that should be done if the dialog will be closed, also
 *                  after [onCancel] when the dismiss button gets clicked.
 * @param onCancel Optional action that should be done if the dismiss button gets clicked.
 * @param content The custom content of the dialog.
 */
@Composable
fun AppAlertDialog(
    title: String? = null,
    confirmText: String,
    dismissText: String? = null,
    onConfirm: () -> Unit,
    isConfirmEnabled: () -> Boolean = { true },
    dismissible: Boolean = true,
    onDismiss: () -> Unit = { /* by default we do nothing */ },
    onCancel: () -> Unit = { /* by default we do nothing */ },
    content: @Composable () -> Unit,
) {
    // The confirm button does not close the dialog by itself; onConfirm has to hide it, since
    // onDismissRequest only fires for back press or an outside click when those are enabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = isConfirmEnabled()
            ) {
                // isConfirmEnabled is read during composition, so the button's enabled state
                // changes only when a state read inside that callback triggers recomposition.
                Text(
                    text = confirmText,
                    fontSize = fontDimensionResource(R.dimen.text_dialog)
                )
            }
        },
        modifier = Modifier.dialogLayout(),
        // Don't display the dismiss button if no title is given
        dismissButton = dismissText?.let {
            {
                // Clicking dismiss runs onCancel and then onDismiss, so a caller that passes both
                // gets both calls in that order, while back press and outside clicks reach only
                // onDismiss.
                TextButton(
                    onClick = remember(onCancel, onDismiss) {
                        {
                            // The lambda is remembered with both callbacks as keys, so a new
                            // lambda is built only when one of them changes; otherwise the button
                            // gets the same instance on every recomposition.
                            onCancel()
                            onDismiss()
                        }
                    }
                ) {
                    Text(
                        text = it,
                        fontSize = fontDimensionResource(R.dimen.text_dialog)
                    )
                }
            }
        },
        // Don't display title if no title is given
        title = title?.let {
            {
                // A null title leaves the title slot empty instead of showing an empty text row.
                Text(
                    text = it,
                    fontSize = fontDimensionResource(R.dimen.text_label_big),
                    fontWeight = FontWeight.Bold
                )
            }
        },
        text = content,
        backgroundColor = MaterialTheme.colors.surface,
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible
        )
    )
}
