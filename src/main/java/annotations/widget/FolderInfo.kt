/*
 * Shows a folder's name in an alert dialog, with its description below when one is given. The
 * single confirm button and dismissing the dialog both run the same onDismiss callback.
 */
package annotations.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.dialog.AppAlertDialog
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Composable dialog showing the information attached to a folder.
 */
@Composable
fun FolderInfo(
    name: String,
    description: String?,
    onDismiss: () -> Unit
) {
    // Confirm and dismiss both call onDismiss, so the caller needs only one handler to close the
    // dialog. The OK label comes from string resources.
    AppAlertDialog(
        onConfirm = onDismiss,
        confirmText = stringResource(id = R.string.common_ok),
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // A null description adds nothing, leaving only the name. An empty string still
                // adds a blank Text.
                if (description != null) {
                    Text(
                        text = description,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    )
}
