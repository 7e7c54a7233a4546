/*
 * Draws the login screen as a scrolling column with the login form, an optional social sign-in
 * section and a sign-up link, then turns the view model's current login event into a dialog or a
 * one-time action. Social sign-in calls model.login with the application's appSettings object and
 * an activity-result launcher, and the launcher's result goes back to that same object's
 * onGoogleSignInResult. A dialog stays visible while model.state.loginEvent holds its event, and
 * each dismiss, cancel or close path calls eventCompleted. Navigation and URL events run inside a
 * LaunchedEffect keyed on the event instead of as dialogs.
 */
package account.login.screen

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.dialog.AppAlertDialog
import app.dialog.AppConfirmationDialog
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.picker.InstallationsLimitExceededPopup
import account.login.base.LoginEvent
import app.login.form.LoginForm
import account.widget2.AnnotatedClickableText
import account.widget2.drawSocialSection
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.main.account.login.LoginViewModel
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import app.ui.activation.localizedReaderName

@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    model: LoginViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // readerAuth is the application-wide appSettings object, so the launcher callback and the
    // social login calls below share one instance.
    val readerAuth = (context.applicationContext as LookUpApplication).appSettings
    // The launcher is remembered across recompositions, and every activity result is forwarded
    // unchanged to readerAuth.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        readerAuth.onGoogleSignInResult(result)
    }
    // socialNetworks is read through a state delegate, so a new list from networksFlow recomposes
    // the screen and can show or hide the social section.
    val socialNetworks by model.networksFlow.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier,
        topBar = LoginScreenSingletons.content
    ) {
        // BoxWithConstraints supplies the viewport's maxHeight, which the inner Column uses as its
        // minimum height.
        BoxWithConstraints {
            Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // With a minimum height equal to the viewport, the Spacer below can take the
                // leftover height on short content and push the sign-up link to the bottom, while
                // taller content simply scrolls.
                Column(
                    modifier = Modifier.defaultMinSize(minHeight = this@BoxWithConstraints.maxHeight).formView(this),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    LoginForm(
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(R.dimen.space_x3),
                            vertical = dimensionResource(R.dimen.space_x5)
                        ),
                        title = stringResource(R.string.account_login),
                        viewModel = model
                    )
                    // The social section appears only when the constant string is not blank and at
                    // least one network is available. Its buttons are disabled while
                    // isLoginInProgress is true.
                    if (!"abTB1JN60JT2Ff7E-mH7KKt9O70".isBlank() && !socialNetworks.isEmpty()) {
                        drawSocialSection(
                            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x5)),
                            title = stringResource(R.string.account_social_login),
                            enabled = !model.state.isLoginInProgress,
                            availableNetworks = socialNetworks,
                            onSocialNetworkClick = { socialNetwork ->
                                model.login(
                                    socialNetwork = socialNetwork,
                                    context = context,
                                    readerAuthManager = readerAuth,
                                    resultLauncher = launcher
                                )
                            })
                    }
                    // Weighted spacer that fills the space between the form content and the
                    // sign-up link.
                    Spacer(Modifier.weight(1f))
                    AnnotatedClickableText(
                        modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x4)),
                        text = stringResource(R.string.account_signup_hint),
                        clickableText = stringResource(R.string.account_signup),
                        onClick = {
                            navController.navigate("account/signup") {
                                // Popping up to and including the login route removes login from
                                // the back stack, so Back from sign-up does not return here.
                                popUpTo("account/login") {
                                    inclusive = true
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    // The event is read from the view model's state on every recomposition, and the when below
    // shows at most one dialog for it.
    val event = model.state.loginEvent
    when (event) {
        LoginEvent.ResetEvent ->
            AppInfoDialog(
                message = stringResource(R.string.account_forgot_password_successful_message),
                onDismiss = { model.eventCompleted() })
        is LoginEvent.ErrorEvent ->
            AppErrorDialog(
                message = event.error.readableError(),
                onDismiss = { model.eventCompleted() })
        is LoginEvent.PakBindingAlert -> {
            // Confirming clears the event first and then calls login again for the event's social
            // network, this time with false as the first argument, using the same context,
            // readerAuth and launcher.
            AppConfirmationDialog(
                message = stringResource(R.string.account_confirm_login_in_pak_reader_mode_message),
                onConfirm = {
                    model.eventCompleted()
                    model.login(false, event.socialNetwork, context, readerAuth, launcher)
                },
                onCancel = { model.eventCompleted() })
        }
        is LoginEvent.SocialAccountDeprecated -> {
            // A null key on the network name becomes an empty string before lookup. The resulting
            // name fills both the title and the two placeholders of the message.
            val socialNetworkName = localizedReaderName(context, event.socialNetwork.name.key.orEmpty())
            // The confirm button opens the account management page instead of clearing the event.
            // The dialog cannot be dismissed while isGettingAccountPageInProgress is true.
            AppAlertDialog(
                title = stringResource(R.string.account_social_login_deprecated_title, socialNetworkName),
                confirmText = stringResource(R.string.account_social_deprecated_account_page_button),
                onConfirm = model::showAccountManagementPage,
                dismissible = !model.state.isGettingAccountPageInProgress,
                onDismiss = model::eventCompleted,
                content = {
                    Text(
                        text = stringResource(
                            R.string.account_social_login_deprecated_message,
                            socialNetworkName,
                            socialNetworkName
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = fontDimensionResource(R.dimen.text_dialog),
                    )
                })
        }
        is LoginEvent.SocialAccountNotExist ->
            AppConfirmationDialog(
                message = stringResource(R.string.social_reader_not_found_message),
                onConfirm = {
                    model.eventCompleted()
                    model.registerAndLogin(event.socialNetwork, event.login, event.displayName)
                },
                dismissButtonTitle = stringResource(R.string.common_no),
                onCancel = { model.eventCompleted() })
        is LoginEvent.InstallationsLimitExceeded ->
            InstallationsLimitExceededPopup(
                installations = model.state.installations,
                limitExceeded = model.state.isInstallationsLoading || model.state.isInstallationDeleteInProgress,
                message = stringResource(R.string.reader_max_installation_limit),
                deleteConfirmationMessage = stringResource(R.string.reader_delete_installation_confirmation_message),
                onDelete = { model.deleteInstallation(it, event.login, event.password, event.userProviderId) },
                onClose = model::eventCompleted
            )
        else -> {}
    }

    // Events that navigate away or open an external page are handled once per event
    LaunchedEffect(event) {
        // NoOpEvent and OpenUrlEvent are handled here, while the dialog events above are handled
        // during composition.
        when (event) {
            LoginEvent.NoOpEvent -> {
                // A NoOpEvent counts as a finished login. The app goes to the account route and
                // removes the login route, including itself, from the back stack.
                navController.navigate("account/account") {
                    popUpTo("account/login") {
                        inclusive = true
                    }
                }
                // Clearing the event after navigating changes the LaunchedEffect key, so the
                // navigation does not run again for the same event.
                model.eventCompleted()
            }
            is LoginEvent.OpenUrlEvent -> {
                // The URL is opened through the context, and the event is cleared
                // afterwards so it is not sent twice.
                openUrl(context, event.url)
                model.eventCompleted()
            }
            else -> {}
        }
    }
}
