package app.dialog

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * A confirmation composable which asks the user to approve an action.
 *
 * @param title The optional title above the message.
 * @param message The message text of the confirmation.
 * @param confirmButtonTitle The title for the confirm button.
 * @param onConfirm The action that should be executed when the confirm button was clicked
 * @param dismissButtonTitle The title for dismiss button.
 * @param onCancel The action that should be executed when the dialog is dismissed
 */
@Composable
fun AppConfirmationDialog(
    title: String? = null,
    message: String,
    confirmButtonTitle: String = stringResource(R.string.common_yes),
    onConfirm: () -> Unit,
    dismissButtonTitle: String = stringResource(R.string.common_cancel),
    onCancel: () -> Unit
) {
    // onCancel is passed as onDismiss, so it runs once for the cancel button, back press and
    // outside clicks alike, because onCancel of AppAlertDialog stays at its empty default.
    AppAlertDialog(
        title = title,
        confirmText = confirmButtonTitle,
        dismissText = dismissButtonTitle,
        onConfirm = onConfirm,
        onDismiss = onCancel
    ) {
        Text(
            text = message,
            fontSize = fontDimensionResource(R.dimen.text_dialog),
            color = MaterialTheme.colors.onSurface
        )
    }
}

/**
 * Displays a confirmation dialog with the given message when the returned state is set to `true`.
 * When the user dismisses the dialog, the state is set to `false`.
 * When the user clicks on the confirm option of the dialog, the state is set to `false` first
 * and the given callback is invoked afterwards.
 */
@Composable
fun showConfirmationDialog(message: String, onConfirm: () -> Unit): MutableState<Boolean> {
    // The returned state is the only switch: callers set it to true to open the dialog, and it
    // starts hidden.
    val showDialog = remember { mutableStateOf(false) }
    if (showDialog.value) {
        // The state is set to false before onConfirm runs, so if onConfirm sets it back to true
        // the dialog shows again and is not hidden afterwards.
        val onConfirmAndHide = remember(showDialog, onConfirm) {
            {
                showDialog.value = false
                onConfirm()
            }
        }
        // Only showDialog is a key, because hiding depends on nothing else.
        val onCancelAndHide = remember(showDialog) {
            {
                showDialog.value = false
            }
        }
        AppConfirmationDialog(
            message = message,
            onConfirm = onConfirmAndHide,
            onCancel = onCancelAndHide
        )
    }
    return showDialog
}
