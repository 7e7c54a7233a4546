/*
 * Renders a form for changing the account password, in which three password fields send each edit
 * to ChangePasswordViewModel and read their text back from its state. Submitting, by the confirm
 * button or the done action on the last field, calls changePassword. The model's event field then
 * decides which dialog, if any, appears over the form. Dismissing any dialog clears that event,
 * and after success the screen also leaves the back stack.
 */
package de.peltetro.lookup.ui.main.account.password

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import ui.common.AppButton
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.isTablet
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import account.widget2.PasswordField

@Composable
fun ChangePasswordScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    model: ChangePasswordViewModel = hiltViewModel(),
) {
    // popBackStack returns a Boolean, so the trailing Unit makes this a () -> Unit lambda that
    // fits the navigation click callback.
    val navigateBack = { navController.popBackStack(); Unit }
    ScreenScaffold(modifier, topBar = {
        TopAppBar(
            title = stringResource(R.string.title_account),
            onNavigationClick = navigateBack
        )
    }) {
        // Tablets get no extra horizontal padding, while phones are inset by the space_x3
        // dimension on both sides.
        val horizontalPadding = if (isTablet()) 0.dp else dimensionResource(R.dimen.space_x3)
        Column(
            modifier = Modifier.formView(this).padding(horizontal = horizontalPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x5)))
            Text(text = stringResource(R.string.account_change_password), fontSize = fontDimensionResource(R.dimen.text_title), fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))
            // The first two fields move focus to the next field on the keyboard action, and only
            // the confirmation field submits, through onDone.
            PasswordField(text = model.state.oldPassword, onTextChanged = { model.onOldPasswordChanged(it) }, label = stringResource(R.string.account_current_password_hint), focusDirection = FocusDirection.Next)
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))
            PasswordField(text = model.state.newPassword, onTextChanged = { model.onNewPasswordChanged(it) }, label = stringResource(R.string.account_new_password_hint), focusDirection = FocusDirection.Next)
            Spacer(Modifier.height(dimensionResource(R.dimen.space_x4)))
            PasswordField(text = model.state.passwordConfirmation, onTextChanged = { model.onPasswordConfirmationChanged(it) }, label = stringResource(R.string.account_confirm_new_password_hint ), onDone = { model.changePassword() } )
            Spacer(Modifier.height(36.dp))
            val focusManager = LocalFocusManager.current
            // The button is disabled while the form is invalid or a request is running, and focus
            // is cleared before the request starts.
            AppButton(text = stringResource(R.string.common_confirm), enabled = model.isFormValid() && !model.state.changePasswordInProgress, onClick = { focusManager.clearFocus(); model.changePassword() })
        }
    }
    // Only one dialog can show at a time because event holds a single value, and every dismiss
    // handler sets it back to null.
    when (val state = model.state.event) {
        is ChangePasswordState.MismatchState -> AppErrorDialog(
            message = stringResource(R.string.account_passwords_dont_match),
            onDismiss = { model.dismissDialog() }
        )

        is ChangePasswordState.Error -> AppErrorDialog(
            message = state.error.readableError(),
            onDismiss = { model.dismissDialog() }
        )

        // Dismissing after success also pops this screen, returning to the previous destination.
        ChangePasswordState.SuccessState -> AppInfoDialog(
            message = stringResource(R.string.account_change_password_successful_message),
            onDismiss = { model.dismissDialog(); navController.popBackStack() }
        )

        null -> {}
    }
}
