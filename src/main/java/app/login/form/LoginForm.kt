/*
 * Builds a Compose login form bound to a BaseLoginViewModel, plus a dialog for requesting a
 * password reset. LoginForm reads email, password and progress flags from viewModel.state and
 * sends edits back through setEmail and setPassword. The login button and the password field's
 * done action call login. A local flag opens ForgotPasswordDialog, seeded with the form's current
 * email, and its send action calls resetPassword. The flag is cleared on dismiss, or when
 * loginEvent becomes a reset or error event.
 */
package app.login.form

import android.util.Patterns
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import ui.common.AppButton
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.isValidEmail
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppAlertDialog
import account.login.base.BaseLoginViewModel
import account.login.base.LoginEvent
import account.widget2.PasswordField
import search2.AppTextField
import search2.defaultKeyboardOptions

@Composable
fun ForgotPasswordDialog(
    isSending: Boolean,
    onDismiss: () -> Unit,
    initialEmail: String,
    onSendClick: (email: String,) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // The dialog keeps its own email state, starting empty, so edits here never reach the view
    // model's email.
    val email = remember { mutableStateOf("") }
    // Confirm is enabled only while the text passes isValidEmail and no reset request is running.
    AppAlertDialog(
        title = stringResource(R.string.account_forgot_password_title),
        confirmText = stringResource(R.string.common_send),
        onConfirm = { onSendClick(email.value) },
        isConfirmEnabled = {
            email.value.isValidEmail() && !isSending
        },
        onDismiss = onDismiss,
    ) {
        Column {
            Text(stringResource(R.string.account_forgot_password_description))
            AppTextField(
                modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x2)),
                text = email.value,
                onTextChanged = { email.value = it },
                placeholder = stringResource(R.string.account_email),
                keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
                onDone = {
                    if (!isSending && Patterns.EMAIL_ADDRESS.matcher(email.value).matches()) {
                        // This runs only when no send is running and the text matches Android's
                        // Patterns.EMAIL_ADDRESS. Focus is cleared before the request is sent.
                        focusManager.clearFocus()
                        onSendClick(email.value)
                    }
                }
            )
        }
    }
    // Keyed on Unit, this runs once when the dialog enters composition and copies initialEmail in.
    // Later recompositions neither overwrite the user's edits nor pick up a changed initialEmail.
    LaunchedEffect(Unit) {
        email.value = initialEmail
    }
}

@Composable
internal fun LoginForm(
    modifier: Modifier = Modifier,
    title: String,
    label: String? = null,
    viewModel: BaseLoginViewModel,
) {
    val focusManager = LocalFocusManager.current
    // Held with remember rather than rememberSaveable, so an open dialog is lost if the activity
    // is recreated.
    val showForgotPassword = remember { mutableStateOf(false)}
    // This runs on first composition and again whenever loginEvent changes. ResetEvent is matched
    // by equality, while any ErrorEvent instance is matched by type.
    LaunchedEffect(viewModel.state.loginEvent) {
        // Hide the forgot password dialog on reset or error events
        val event = viewModel.state.loginEvent
        if (event == LoginEvent.ResetEvent || event is LoginEvent.ErrorEvent) {
            showForgotPassword.value = false
        }
    }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, fontSize = fontDimensionResource(R.dimen.text_title), fontWeight = FontWeight.Bold)
        if (label != null) {
            val labelFontSize = fontDimensionResource(R.dimen.text_label_normal)
            // The line height is 10/7 of the font size, so a 14sp label gets 20sp lines.
            Text(
                label,
                modifier = Modifier.padding(top = spaces(2)),
                fontSize = labelFontSize,
                textAlign = TextAlign.Center,
                lineHeight = labelFontSize * 10f / 7f
            )
        }
        // The shown text is always read back from view model state, so the field displays only
        // what setEmail stored.
        AppTextField(
            modifier = Modifier.padding(top = spaces(4)),
            text = viewModel.state.email,
            onTextChanged = { viewModel.setEmail(it) },
            placeholder = stringResource(R.string.account_email),
            keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
            focusDirection = FocusDirection.Down,
        )
        // The keyboard done action calls login directly, with no readiness or progress check.
        PasswordField(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
            text = viewModel.state.password,
            onTextChanged = { viewModel.setPassword(it) },
            label = stringResource(R.string.account_login_password),
            onDone = { viewModel.login() }
        )
        // Padding is applied after clickable, so it enlarges the touch area. The offset of
        // space_x2 cancels the right padding, so the visible text ends at the column's end edge.
        Text(
            stringResource(R.string.account_forgot_password),
            modifier = Modifier
                .align(Alignment.End)
                .offset(x = dimensionResource(R.dimen.space_x2))
                .clickable {
                    showForgotPassword.value = true
                }
                .padding(
                    horizontal = dimensionResource(R.dimen.space_x2),
                    vertical = dimensionResource(R.dimen.space_x2)
                ),
            style = TextStyle(
                fontSize = fontDimensionResource(R.dimen.text_label_very_small),
                textDecoration = TextDecoration.Underline
            )
        )
        // The button is disabled until isLoginReady is true and while a login is in progress.
        // Focus is cleared before login is called.
        AppButton(
            text = stringResource(R.string.account_login),
            enabled = viewModel.isLoginReady() && !viewModel.state.isLoginInProgress,
            onClick = {
                focusManager.clearFocus()
                viewModel.login() },
        )
    }
    if (showForgotPassword.value) {
        // The dialog stays open after sending until it is dismissed or the event effect above
        // closes it.
        ForgotPasswordDialog(
            isSending = viewModel.state.isForgotPasswordInProgress,
            onDismiss = { showForgotPassword.value = false },
            initialEmail = viewModel.state.email,
            onSendClick = { viewModel.resetPassword(it) })
    }
}
