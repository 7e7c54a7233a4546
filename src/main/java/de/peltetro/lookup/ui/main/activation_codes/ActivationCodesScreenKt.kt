/*
 * Renders the activation-code screen as one scrolling column: a header item, a code-and-password
 * form bound to the view model, and the list of activated paks, where tapping a pak opens its
 * detail route. Below the list, the current `uiState.event` picks at most one dialog. Its dismiss,
 * close, cancel and confirm callbacks call `consumeEvent`. Confirming the `Empty` event re-runs
 * activation with `isValidation = false`, and confirming a login prompt goes to the account login
 * screen through `navigateToAccount`.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.activation.ActivationCodesScreenComposables
import app.activation2.ActivationCodeForm
import app.activation2.pakList
import app.dialog.AppConfirmationDialog
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.dialog.AppMessageDialog
import app.picker.InstallationsLimitExceededPopup
import app.ui.activation.buildBoundMessage
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.formWidth
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold

@Composable
fun ActivationCodesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: ActivationCodesViewModel = hiltViewModel()
) {
    // Collected in a lifecycle-aware way, so updates to the pak list recompose the list items
    // below.
    val paks by model.activationCodes.collectAsStateLifecycleAware()
    ScreenScaffold(
        modifier = modifier,
        topBar = ActivationCodesScreenComposables.titleContent
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item(content = ActivationCodesScreenComposables.itemContent)
            item {
                // The activate button is enabled only while the input is valid and no activation
                // is running, so a second tap cannot start another request mid-flight.
                val uiState = model.uiState
                ActivationCodeForm(
                    modifier = Modifier.formWidth(),
                    code = uiState.code,
                    onCodeChanged = model::onCodeChanged,
                    password = uiState.password,
                    onPasswordChanged = model::onPasswordChanged,
                    activated = uiState.isValid && !uiState.isInProgress,
                    onActivateClick = { model.activateCode() }
                )
            }
            // The list is skipped when empty. A tap navigates to the route that
            // `MainTab.activationCode` builds from that pak's code.
            if (paks.isNotEmpty()) pakList(paks) { pak ->
                navController.navigate(MainTab.activationCode(pak.code))
            }
        }

        // Any other event value, including none, falls through to the empty `else` branch and
        // shows no dialog.
        when (val event = model.uiState.event) {
            is ActivationEvent.InfoMessage -> AppInfoDialog(
                message = stringResource(event.messageResId),
                onDismiss = { model.consumeEvent() }
            )

            is ActivationEvent.PakActivationMessage -> AppMessageDialog(
                title = stringResource(R.string.pak_activation_title),
                message = stringResource(event.messageResId),
                onDismiss = { model.consumeEvent() }
            )

            is ActivationEvent.ErrorEvent -> AppErrorDialog(
                message = event.error.readableError(),
                onDismiss = { model.consumeEvent() }
            )

            is ActivationEvent.PakMaxInstallationLimit -> InstallationsLimitExceededPopup(
                installations = event.installations,
                limitExceeded = event.isDeleteInProgress,
                message = stringResource(R.string.activation_details_limit_exceeded),
                deleteConfirmationMessage = stringResource(R.string.pak_installations_deassociate_confirmation_message),
                onDelete = { model.deleteInstallation(it) },
                onClose = { model.consumeEvent() })


            is ActivationEvent.PakIsBoundToAnotherReader -> {
                // Read here in composable scope because `buildBoundMessage` needs a `Context`, and
                // the `onDismiss` lambda cannot read composition locals.
                val context = LocalContext.current
                AppInfoDialog(
                    message = buildBoundMessage(context, event.code, event.readers),
                    onDismiss = { model.consumeEvent() }
                )
            }

            // The form button calls `activateCode()` with its defaults. This confirmation consumes
            // the event first, then repeats activation with `isValidation = false`.
            ActivationEvent.Empty -> AppConfirmationDialog(
                title = stringResource(R.string.pak_activation_binding_title),
                message = stringResource(R.string.account_confirm_activate_in_pak_reader_mode_message),
                onConfirm = {
                    model.consumeEvent()
                    model.activateCode(isValidation = false)
                },
                onCancel = { model.consumeEvent() }
            )

            is ActivationEvent.LoginPrompt -> {
                AppConfirmationDialog(
                    title = stringResource(R.string.pak_activation_title),
                    message = stringResource(event.messageResId),
                    confirmButtonTitle = stringResource(R.string.account_login),
                    dismissButtonTitle = stringResource(R.string.pak_activation_not_now),
                    onConfirm = {
                        model.consumeEvent()
                        navigateToAccount(navController)
                    },
                    onCancel = { model.consumeEvent() },
                )
            }

            else -> {}
        }
    }
}

/**
 * Works like a tab switch followed by a push. The first `navigate` switches to `account`: it pops
 * back to the graph's start destination, saving that stack, and restores any saved account stack.
 * The second `navigate` then places `account/login` on top. Reversing the two calls would make the
 * `account` tab switch pop the login entry again.
 */
private fun navigateToAccount(navController: NavController) {
    navController.navigate("account") {
        popUpTo(navController.graph.id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
    navController.navigate("account/login") {
        // Removes `account/signup` and everything above it if it is on the back stack, so the
        // login screen takes its place. `launchSingleTop` keeps a second login entry from
        // stacking.
        popUpTo("account/signup") { inclusive = true }
        launchSingleTop = true
    }
}
