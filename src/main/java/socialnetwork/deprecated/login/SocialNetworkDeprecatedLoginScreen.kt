/*
 * Draws the account login screen for deprecated social networks and turns the view model's login
 * events into dialogs or navigation. The form and the social buttons both call the same view
 * model, so progress and results come back as one state. Google sign-in results return through an
 * activity-result launcher and go to the application's settings object. Each dialog's dismiss, and
 * the effect that runs on NoOpEvent, reports the event as handled by calling eventCompleted.
 */
package socialnetwork.deprecated.login

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.login.form.LoginForm
import app.picker.InstallationsLimitExceededPopup
import account.login.base.LoginEvent
import account.widget2.drawSocialSection
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.account.deprecated.SocialNetworkDeprecatedLoginViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.TopAppBar

@Composable
fun SocialNetworkDeprecatedLoginScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: SocialNetworkDeprecatedLoginViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application context is not a LookUpApplication.
    val application = context.applicationContext as LookUpApplication
    val authManager = application.appSettings
    // The launcher is registered during composition, so it exists before any social button can
    // pass it to model.login. Its result goes straight to onGoogleSignInResult.
    val googleSignInLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        authManager.onGoogleSignInResult(it)
    }
    // Collects the network list with the lifecycle in mind, so the screen recomposes whenever the
    // flow emits a new list.
    val socialNetworks by model.networksFlow.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        topBar = {
            TopAppBar(
                title = stringResource(id = R.string.title_account),
                onNavigationClick = { navController.popBackStack() }
            )
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The form is given the same view model as the social buttons, so both kinds
                    // of login share one state.
                    LoginForm(
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(id = R.dimen.space_x3),
                            vertical = dimensionResource(id = R.dimen.space_x5)
                        ),
                        title = stringResource(R.string.account_login),
                        viewModel = model
                    )

                    // The section is drawn only when the literal string is not blank and at least
                    // one network is available. An empty list hides the whole section.
                    if(!"abTB1JN60JT2Ff7E-mH7KKt9O70".isBlank() && socialNetworks.isNotEmpty()) {
                        // Buttons are turned off while a login is in progress, so a second request
                        // can't start until the first one finishes.
                        drawSocialSection(
                            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.space_x5)),
                            title = stringResource(R.string.account_social_login),
                            enabled = !model.state.isLoginInProgress,
                            availableNetworks = socialNetworks,
                            onSocialNetworkClick = { network ->
                                model.login(
                                    socialNetwork = network,
                                    context = context,
                                    readerAuthManager = authManager,
                                    resultLauncher = googleSignInLauncher
                                )
                            }
                        )
                    }
                }
            }
        }
    )

    // The event is read once per composition, so the dialogs below and the effect further down all
    // act on the same value.
    val event = model.state.loginEvent
    when(event) {
        // Each dismiss lambda is remembered per model, so recomposing gives the dialog the same
        // callback instance.
        LoginEvent.ResetEvent -> AppInfoDialog(
            message = stringResource(id = R.string.account_forgot_password_successful_message),
            onDismiss = remember(model) {
                { model.eventCompleted() }
            }
        )
        is LoginEvent.ErrorEvent -> AppErrorDialog(
            message = event.error.readableError(),
            onDismiss = remember(model) {
                { model.eventCompleted() }
            }
        )
        is LoginEvent.InstallationsLimitExceeded -> {
            // Installations and progress flags are read from the model's state, so the popup
            // updates as loading or deletion moves on.
            val installations = model.state.installations
            val isInProgress = model.state.isInstallationDeleteInProgress || model.state.isInstallationsLoading
            // The delete callback is keyed on the event as well as the model. It deletes with the
            // login, password and provider id that this event carries, and a new event builds a
            // new callback with the new credentials.
            InstallationsLimitExceededPopup(
                installations,
                isInProgress,
                stringResource(R.string.reader_max_installation_limit),
                stringResource(R.string.reader_delete_installation_confirmation_message),
                remember(model, event) {
                    { installation ->
                        model.deleteInstallation(installation, event.login, event.password, event.userProviderId)
                    }
                },
                remember(model) { model::eventCompleted }
            )
        }
        else -> Unit
    }

    // Runs again each time the event changes. Any event other than NoOpEvent does nothing here.
    LaunchedEffect(key1 = event) {
        if(event == LoginEvent.NoOpEvent) {
            // Pops the back stack up to and including this screen's route before reporting the
            // event as handled.
            navController.popBackStack(MainTab.socialNetworkDeprecated, inclusive = true)
            model.eventCompleted()
        }
    }
}
