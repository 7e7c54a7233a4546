package app.activation2

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.annotation.AccessPass
import app.dialog.AppMessageDialog
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Confirmation dialog for deactivating a PAK code.
 *
 * Displays a confirmation message and options to cancel or proceed with deactivation.
 *
 * @param pak The PAK code to be deactivated.
 * @param onConfirm Invoked when user confirms deactivation.
 * @param onCancelOrDismiss Invoked when user cancels or dismisses the dialog.
 */
@Composable
fun DeactivationConfirmationAlert(pak: AccessPass, onConfirm: () -> Unit, onCancelOrDismiss: () -> Unit) {
    // The message is formatted with pak.code, so the string resource must take exactly one
    // argument for the code.
    AppMessageDialog(
        message = stringResource(R.string.pak_deactivate_confirmation_message, pak.code),
        confirmText = stringResource(R.string.common_yes),
        onConfirm = onConfirm,
        dismissText = stringResource(R.string.common_cancel),
        onDismiss = onCancelOrDismiss,
    )
}
