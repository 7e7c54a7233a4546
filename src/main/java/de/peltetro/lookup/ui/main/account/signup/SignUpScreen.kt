/*
 * Composes the e-mail sign-up form with its terms links and, when networks are offered, social
 * sign-in buttons, all driven by the view model. The fields write through its update methods, and
 * both the button and keyboard Done call signUp. The current state's event picks at most one
 * dialog. Social sign-in goes through the application's settings object, and the Google result
 * comes back through an activity-result launcher. A LoginSuccess event instead navigates to the
 * account page, clearing the event first.
 */
package de.peltetro.lookup.ui.main.account.signup

import androidx.hilt.navigation.compose.hiltViewModel
import account.widget2.PasswordField
import account.widget2.drawSocialSection
import account.widget2.drawTermsWidget
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.dialog.AppConfirmationDialog
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.picker.InstallationsLimitExceededPopup
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import search2.AppTextField
import search2.defaultKeyboardOptions
import ui.common.AppButton
import ui.common.ScreenScaffold
import ui.signup.SignUpComposables

/** Sign-up by e-mail (with the terms of use and privacy links) or with a social network. */
@Composable
fun SignUpScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: SignUpViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The application's settings object runs the social sign-in flows; the cast requires the
    // application class to be LookUpApplication.
    val readerAuth = (context.applicationContext as LookUpApplication).appSettings
    // Registered during composition so the result of the Google sign-in activity is handed back to
    // the settings object, which the social click below passes along with this launcher.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        readerAuth.onGoogleSignInResult(it)
    }
    // Read as Compose state, so a new list of networks recomposes the screen; the social section
    // below is left out while the list is empty.
    val networks by model.socialNetworksFlow.collectAsStateLifecycleAware()
    val state = model.getState()
    // Replaces sign-up with login: popping up to and including account/signup means Back does not
    // return to the form.
    val toLogin = { navController.navigate("account/login") { popUpTo("account/signup") { inclusive = true } } }

    ScreenScaffold(modifier = modifier, topBar = SignUpComposables.signUpScreenLambda) {
        Column(
            Modifier.formView(this).verticalScroll(rememberScrollState()).padding(spaces(3)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.account_signup), fontSize = fontDimensionResource(R.dimen.text_title), fontWeight = FontWeight.Bold)
            AppTextField(
                modifier = Modifier.padding(top = spaces(4)),
                text = state.email,
                onTextChanged = model::updateEmail,
                placeholder = stringResource(R.string.account_email),
                keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Email),
            )
            PasswordField(Modifier.padding(top = spaces(4)), state.password, model::updatePassword, stringResource(R.string.account_login_password))
            // Done on the confirmation field's keyboard submits the form, just like the button.
            PasswordField(Modifier.padding(top = spaces(4)), state.passwordConfirmation, model::updateRepeatPassword,
                stringResource(R.string.account_signup_repeat_password), onDone = model::signUp)
            drawTermsWidget(
                modifier = Modifier.padding(vertical = spaces(3)),
                includeTerms = state.hasTerms,
                onTermsClick = { navController.navigate(MainTab.legalPage(MainTab.LegalPage.TermsOfUsePage, "account")) },
                onDataPrivacyClick = { navController.navigate(MainTab.legalPage(MainTab.LegalPage.PrivacyPage, "account")) },
            )
            // Disabled while a request runs, so a double tap cannot send two sign-ups.
            AppButton(text = stringResource(R.string.account_signup), enabled = model.isFormValid() && !state.signUpInProgress, onClick = model::signUp)
            if (networks.isNotEmpty()) {
                drawSocialSection(
                    modifier = Modifier.padding(top = spaces(5)),
                    title = stringResource(R.string.account_signup),
                    enabled = !state.signUpInProgress,
                    availableNetworks = networks,
                    onSocialNetworkClick = { model.signUp(it, readerAuth, context, launcher) },
                )
            }
        }
    }

    // The event in the state chooses at most one dialog, and dismissing calls clearError so the
    // same event is not shown again.
    when (val event = state.event) {
        is SignUpResult.SignUpError -> AppErrorDialog(message = event.error.readableError(), onDismiss = model::clearError)
        SignUpResult.Loading -> AppErrorDialog(message = stringResource(R.string.account_passwords_dont_match), onDismiss = model::clearError)
        SignUpResult.Idle, SignUpResult.Success -> AppInfoDialog(
            message = stringResource(R.string.account_signup_successful_message),
            onDismiss = { model.clearError(); toLogin() },
        )
        is SignUpResult.SignUpSocNetAlreadyExists -> AppConfirmationDialog(
            message = stringResource(R.string.account_signup_social_exists_message, event.login),
            onConfirm = { model.clearError(); model.login(event.socnet, event.login, null) },
            onCancel = model::clearError,
        )
        is SignUpResult.InstallationsLimitExceeded -> InstallationsLimitExceededPopup(
            installations = state.installations,
            limitExceeded = state.isInstallationsLoading || state.isDeleteInProgress,
            message = stringResource(R.string.reader_max_installation_limit),
            deleteConfirmationMessage = stringResource(R.string.reader_delete_installation_confirmation_message),
            onDelete = { model.deleteInstallation(it, event.login, event.userProviderId) },
            onClose = model::clearError,
        )
        else -> {}
    }
    // Navigation is a side effect, so it runs in an effect keyed on the event: it fires when the
    // event changes, not on every recomposition.
    LaunchedEffect(state.event) {
        if (state.event == SignUpResult.LoginSuccess) {
            // Cleared before navigating so the success event is not acted on a second time.
            model.clearError()
            // Sign-up is popped from the back stack, so Back from the account page skips it.
            navController.navigate("account/account") { popUpTo("account/signup") { inclusive = true } }
        }
    }
}
