/*
 * Renders the account screen: a top bar with a logout action, an account card, and then either a
 * list of installations (when EDITION is NONE) or a spacer. The view is built from the view
 * model's accountData and loggedIn flows and its state object. Events in state.event take one of
 * two paths: dialog events are drawn directly and cleared by the user's answer, while URL and
 * navigation events run inside a LaunchedEffect and are cleared once handled. Local state tracks
 * the revealed installation row and the one awaiting delete confirmation.
 */
package de.peltetro.lookup.ui.main.account.account

import androidx.hilt.navigation.compose.hiltViewModel
import account.widget.AccountWidget
import account.widget.DeleteAccountDialog
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton
import ui.common.installationsSection
import de.peltetro.lookup.AvailabilityConstants
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.dialog.DeassociationConfirmationAlert
import app.dialog.showConfirmationDialog
import app.annotations.data.Edition
import app.annotation.Installation
import account.widget2.HorizontalDivider

@Composable
fun AccountScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: AccountViewModel = hiltViewModel()
) {
    // Both flows are collected lifecycle-aware. The session value feeds the account card and the
    // delete-account dialog, and the flag feeds the card's isSelected.
    val sessionState = model.accountData.collectAsStateLifecycleAware()
    val flagState = model.loggedIn.collectAsStateLifecycleAware()
    
    // The revealed row and the row awaiting delete confirmation are kept apart, so revealing
    // another row does not change which deletion is pending.
    val (selectedReader, setSelectedReader) = remember { mutableStateOf<Installation?>(null) }
    val (pendingReader, setPendingReader) = remember { mutableStateOf<Installation?>(null) }
    // Only the setter is used. Passing true shows the logout confirmation, which calls
    // model::logout on confirm.
    val (_, setPendingLogout) = showConfirmationDialog(
        stringResource(R.string.account_logout_confirmation),
        onConfirm = model::logout
    )
    
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.title_account),
                actions = listOf {
                    // The button is disabled while isLogoutInProgress is true, so a second logout
                    // cannot be requested from the bar while one is running.
                    ActionButton(
                        icon = R.drawable.ic_logout,
                        enabled = !model.state.isLogoutInProgress,
                        onClick = { setPendingLogout(true) }
                    )
                }
            )
        }
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
            
            item {
                HorizontalDivider()
                AccountWidget(
                    accountData = sessionState.value,
                    isSelected = flagState.value,
                    showMenu = AvailabilityConstants.EDITION == Edition.NONE,
                    onAccountManagementClick = model::showAccountManagementPage,
                    onChangePasswordClick = { navController.navigate("account/account/changePassword") },
                    onDeleteAccountClick = model::initiateReaderDeletion
                )
            }
            
            // This uses the same EDITION check as showMenu above, so the installations list and
            // the card menu appear together.
            if (AvailabilityConstants.EDITION == Edition.NONE) {
                // showNoSessions is false while installations load, which keeps the empty-state
                // from showing before data arrives.
                installationsSection(
                    installations = model.state.installations,
                    labelRes = R.string.account_active_sessions,
                    showNoSessions = !model.state.isInstallationsLoading,
                    selectedInstallation = selectedReader,
                    showDivider = false,
                    onRevealed = setSelectedReader,
                    onDeleteClick = setPendingReader
                )
            } else {
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
    
    // The alert is shown as long as pendingReader is non-null. Cancel or dismiss clears both
    // pendingReader and the revealed row.
    pendingReader?.let { installation ->
        DeassociationConfirmationAlert(
            message = stringResource(id = R.string.reader_delete_installation_confirmation_message),
            onConfirm = { model.deleteInstallation(installation) },
            onCancelOrDismiss = {
                setPendingReader(null)
                setSelectedReader(null)
            }
        )
    }
    
    // These dialogs stay on screen for as long as the event is set. Each answer ends with
    // eventCompleted, which takes the dialog down.
    when (model.state.event) {
        is AccountEvent.ErrorEvent -> AppErrorDialog(
            message = (model.state.event as AccountEvent.ErrorEvent).error.readableError(),
            onDismiss = { model.eventCompleted() }
        )
        // The password is submitted before the event is cleared. This stops a follow-up event set
        // by deleteAccount from being overwritten.
        AccountEvent.DismissEvent -> DeleteAccountDialog(
            accountData = sessionState.value,
            onConfirm = {
                model.deleteAccount(it)
                model.eventCompleted()
            },
            onCancel = { model.eventCompleted() }
        )
        // The dialog cannot be dismissed by tapping outside it, so the session-terminated notice
        // ends in logout or eventCompleted.
        AccountEvent.RetryEvent -> AppInfoDialog(
            message = stringResource(id = R.string.reader_session_terminated_common_message),
            onConfirm = model::logout,
            dismissible = false,
            onDismiss = model::eventCompleted
        )
        else -> {} // no op
    }
    
    val event = model.state.event
    val context = LocalContext.current
    // The effect is keyed on the event, so it runs once per new event value. Calling
    // eventCompleted afterwards resets the event, so a later identical event can trigger the
    // effect again.
    LaunchedEffect(event) {
        when (event) {
            is AccountEvent.OpenUrlEvent -> {
                openUrl(context, event.url)
                model.eventCompleted()
            }
            AccountEvent.RefreshEvent, AccountEvent.NoticeEvent -> {
                // popUpTo with inclusive removes the account route from the back stack, so
                // pressing back on the login screen does not return here.
                navController.navigate("account/login") {
                    popUpTo("account/account") { inclusive = true }
                }
                model.eventCompleted()
            }
            else -> {
                // no op
            }
        }
    }

    // The validation check runs on every ON_START, so it repeats each time the screen comes back
    // to the foreground, not only on first composition.
    OnLifecycleEvent { _, lifecycleEvent ->
        if (lifecycleEvent == Lifecycle.Event.ON_START) {
            model.initAccountValidationCheck()
        }
    }
}
