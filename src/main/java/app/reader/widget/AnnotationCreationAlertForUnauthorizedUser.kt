package app.reader.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.dialog.AppInfoDialog
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Close and dismiss both go to onCloseOrDismissClick, so the caller cannot tell them apart; only
 * the don't-show-again choice is reported through its own callback.
 */
@Composable
fun AnnotationCreationAlertForUnauthorizedUser(
    onDontShowAgainClick: () -> Unit,
    onCloseOrDismissClick: () -> Unit
) {
    AppInfoDialog(
        message = stringResource(R.string.create_annotation_without_reader_info_message),
        confirmText = stringResource(R.string.common_close),
        dismissText = stringResource(R.string.create_annotation_without_reader_dont_show),
        onDismissAction = onDontShowAgainClick,
        onDismiss = onCloseOrDismissClick
    )
}
