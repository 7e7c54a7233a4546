/*
 * Wraps AppMessageDialog as a yes/no confirmation: Yes runs onConfirm, while No or dismissing the
 * dialog runs onCancelOrDismiss.
 */
package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
internal fun DeassociationConfirmationAlert(
    message: String,
    onConfirm: () -> Unit,
    onCancelOrDismiss: () -> Unit,
) = AppMessageDialog(
    message = message,

    confirmText = stringResource(R.string.common_yes),
    onConfirm = onConfirm,

    dismissText = stringResource(R.string.common_no),
    onDismiss = onCancelOrDismiss,
)
