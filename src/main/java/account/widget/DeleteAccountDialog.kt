/*
 * Shows a confirmation dialog for deleting an account, asking for a password only when the
 * account's socNet is null. Typed text is held in remembered local state. Confirming, by the
 * dialog button or the keyboard done action, passes that text to onConfirm, or null when socNet is
 * set. When the password field is shown, a launched effect gives it focus after a short delay.
 */
package account.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.dialog.AppAlertDialog
import account.ui.AccountData
import account.widget2.PasswordField
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlinx.coroutines.delay

@Composable
fun DeleteAccountDialog(
    accountData: AccountData,
    onConfirm: (password: String?) -> Unit,
    onCancel: () -> Unit
) {
    val (input, setInput) = remember { mutableStateOf("") }
    // Confirm is enabled whenever socNet is set; otherwise at least one character must be typed,
    // so an empty password never reaches onConfirm.
    val canConfirm = accountData.socNet != null || input.isNotEmpty()
    AppAlertDialog(
        title = stringResource(R.string.account_delete_title),
        confirmText = stringResource(R.string.account_delete_confirmation_button_title),
        dismissText = stringResource(R.string.common_cancel),
        onConfirm = { onConfirm(if (accountData.socNet == null) input else null) },
        isConfirmEnabled = { canConfirm },
        onCancel = onCancel,
    ) {
        // Remembered so the field and the launched effect share the same requester across
        // recompositions.
        val focusRequester = remember { FocusRequester() }
        Column {
            Text(
                stringResource(R.string.account_delete_common_message),
                fontSize = fontDimensionResource(R.dimen.text_dialog)
            )
            if (accountData.socNet == null) {
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x2)))
                Text(
                    stringResource(
                        R.string.account_delete_password_confirmation_message,
                        accountData.displayName
                    ),
                    fontSize = fontDimensionResource(R.dimen.text_dialog)
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x2)))
                // The keyboard done action calls onConfirm directly rather than through the dialog
                // button, so it repeats the canConfirm check itself.
                PasswordField(
                    text = input,
                    onTextChanged = setInput,
                    focusRequester = focusRequester,
                    onDone = {
                        if (canConfirm) {
                            onConfirm(input)
                        }
                    }
                )
            }
        }
        // LaunchedEffect keyed on Unit runs once while this branch stays composed, so focus is
        // requested when the dialog first appears and not again on each keystroke.
        if (accountData.socNet == null) {
            // Give the dialog a moment to appear before focusing the password field
            LaunchedEffect(Unit) {
                delay(200)
                focusRequester.requestFocus()
            }
        }
    }
}
