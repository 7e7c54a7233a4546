package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 *
 * @param onRetryClick callback invoked when the user confirms the retry
 */
@Composable
internal fun ErrorRetryDialog(
    onRetryClick: () -> Unit,
) = AppAlertDialog(
    title = stringResource(R.string.common_error_title),
    confirmText = stringResource(R.string.common_retry),
    onConfirm = onRetryClick,
    dismissible = false,
    content = ErrorRetryDialogComposables.errorRetryContent,
)
