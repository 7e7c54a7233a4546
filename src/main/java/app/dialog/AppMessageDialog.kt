package app.dialog

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Shows a message dialog with an optional title and one confirm action.
 *
 * Optionally supports a dismiss action through [dismissText] and [onDismissAction].
 *
 * @param title optional dialog title
 * @param message dialog message text
 * @param confirmText confirm button label
 * @param onConfirm action executed before closing the dialog
 * @param dismissible whether the dialog can be dismissed (default: `true`)
 * @param dismissText optional dismiss button label
 * @param onDismissAction dismiss action
 * @param onDismiss callback to close the dialog
 */
@Composable
fun AppMessageDialog(
    title: String? = null,
    message: String,
    confirmText: String = stringResource(R.string.common_ok),
    onConfirm: () -> Unit = NoOpMessageConfirm,
    dismissible: Boolean = true,
    dismissText: String? = null,
    onDismissAction: () -> Unit = NoOpMessageDismiss,
    onDismiss: () -> Unit,
) {
    // Keyed on both callbacks so a recomposition with new lambdas rebuilds the wrapper instead of
    // calling stale ones; otherwise the same instance is reused across recompositions.
    val handleConfirm = remember(onConfirm, onDismiss) {
        {
            // The confirm action runs first and the dialog closes afterwards, so the action still
            // sees the dialog as open. If onConfirm throws, onDismiss is never reached.
            onConfirm()
            onDismiss()
        }
    }

    // Confirm goes through the wrapper that also closes the dialog, while the dismiss path
    // receives onDismiss and onDismissAction separately.
    AppAlertDialog(
        title = title,
        confirmText = confirmText,
        dismissText = dismissText,
        onConfirm = handleConfirm,
        dismissible = dismissible,
        onDismiss = onDismiss,
        onCancel = onDismissAction
    ) {
        // The message is the only body content; a long text is not truncated here.
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontDimensionResource(R.dimen.text_label_normal),
        )
    }
}

/**
 * Shows an error dialog with localized title and one confirm action.
 *
 * Optionally supports a dismiss action through [dismissText] and [onDismissAction].
 *
 * @param message error message text
 * @param confirmText confirm button label
 * @param onConfirm action executed before closing the dialog
 * @param dismissible whether the dialog can be dismissed (default: `true`)
 * @param dismissText optional dismiss button label
 * @param onDismissAction dismiss action
 * @param onDismiss callback to close the dialog
 */
@Composable
fun AppErrorDialog(
    message: String,
    confirmText: String = stringResource(R.string.common_ok),
    onConfirm: () -> Unit = NoOpErrorConfirm,
    dismissible: Boolean = true,
    dismissText: String? = null,
    onDismissAction: () -> Unit = NoOpErrorDismiss,
    onDismiss: () -> Unit,
) {
    // Only the title differs from the info variant; every other argument is passed through
    // unchanged.
    AppMessageDialog(
        title = stringResource(R.string.common_error_title),
        message = message,
        confirmText = confirmText,
        onConfirm = onConfirm,
        dismissible = dismissible,
        dismissText = dismissText,
        onDismissAction = onDismissAction,
        onDismiss = onDismiss
    )
}

/**
 * Shows an info dialog with localized title and one confirm action.
 *
 * Optionally supports a dismiss action through [dismissText] and [onDismissAction].
 *
 * @param message info message text
 * @param confirmText confirm button label
 * @param onConfirm action executed before closing the dialog
 * @param dismissible whether the dialog can be dismissed (default: `true`)
 * @param dismissText optional dismiss button label
 * @param onDismissAction dismiss action
 * @param onDismiss callback to close the dialog
 */
@Composable
fun AppInfoDialog(
    message: String,
    confirmText: String = stringResource(R.string.common_ok),
    onConfirm: () -> Unit = NoOpInfoConfirm,
    dismissible: Boolean = true,
    dismissText: String? = null,
    onDismissAction: () -> Unit = NoOpInfoDismiss,
    onDismiss: () -> Unit,
) {
    // Only the title differs from the error variant; every other argument is passed through
    // unchanged.
    AppMessageDialog(
        title = stringResource(R.string.common_info_title),
        message = message,
        confirmText = confirmText,
        onConfirm = onConfirm,
        dismissible = dismissible,
        dismissText = dismissText,
        onDismissAction = onDismissAction,
        onDismiss = onDismiss,
    )
}

/**
 * Shows a standard error dialog by updating a visibility flag.
 *
 * Set the returned state to `true` to open the dialog.
 * The flag is reset to `false` when the dialog is closed.
 *
 * @param message error message text
 * @return mutable visibility flag
 */
@Composable
fun showErrorDialog(message: String): MutableState<Boolean> {
    // The flag survives recomposition; the dialog is not shown until a caller sets it to true.
    val showError = remember { mutableStateOf(false) }

    // Reading the value here subscribes this composable, so setting the flag recomposes it and the
    // dialog appears or disappears.
    if (showError.value) {
        // Keyed on the state object, which remember keeps as the same instance, so the callback is
        // created once per showing.
        val hideError = remember(showError) {
            { showError.value = false }
        }
        AppErrorDialog(
            message = message,
            onDismiss = hideError
        )
    }

    // The same state instance is returned on every call, so a caller may hold it and toggle it
    // later.
    return showError
}

/**
 * Shows a standard info dialog by updating a visibility flag.
 *
 * Set the returned state to `true` to open the dialog.
 * The flag is reset to `false` when the dialog is closed.
 *
 * @param message info message text
 * @return mutable visibility flag
 */
@Composable
fun showInfoDialog(message: String): MutableState<Boolean> {
    // The flag survives recomposition; the dialog is not shown until a caller sets it to true.
    val showInfo = remember { mutableStateOf(false) }

    // Reading the value here subscribes this composable, so setting the flag recomposes it and the
    // dialog appears or disappears.
    if (showInfo.value) {
        val hideInfo = remember(showInfo) {
            { showInfo.value = false }
        }
        AppInfoDialog(
            message = message,
            onDismiss = hideInfo
        )
    }

    return showInfo
}
