/*
 * Shows the details of one activation code: a top bar titled with its code, a status text and
 * activation card, the installations bound to it, and dialogs driven by the view model's ui state.
 * The pak flow is collected once into State and read by the top bar, the list and the deactivation
 * dialog, so all three follow the latest value. Remembered local flags decide which confirmation
 * dialog shows. One-shot events from uiState.event open popups whose close handlers call
 * consumeEvent, and a Dismissed event pops the back stack.
 */
package de.peltetro.lookup.ui.main.activation_codes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.lazy.LazyColumn
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.annotation.AccessPass
import app.annotation.Installation
import app.activation2.DeactivationConfirmationAlert
import activation.PakActivationCard
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.dialog.DeassociationConfirmationAlert
import app.picker.InstallationsLimitExceededPopup
import app.ui.activation.buildBoundMessage
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.installationsSection
import ui.common.TopAppBar

@Composable
fun ActivationCodeDetailsScreen(
  modifier: Modifier = Modifier,
  navController: NavController,
  model: ActivationCodeDetailsViewModel = hiltViewModel(),
) {
  val pakState = model.pakFlow.collectAsStateLifecycleAware()
  // Holds the installation currently revealed in the installations section. It is reset to null
  // together with installationToDeassociate when the deassociation dialog is cancelled or
  // dismissed.
  var selected: Installation? by remember { mutableStateOf(null) }

  ScreenScaffold(
    modifier = modifier,
    topBar = {
      val pak: AccessPass? = pakState.value
      TopAppBar(
        title = pak?.code ?: "",
        actions = listOf<@Composable () -> Unit>(
          { ActionButton(icon = R.drawable.ic_cross) { navController.popBackStack() } },
        ),
      )
    },
  ) {
    // Both flags are remembered inside the scaffold content, so they survive recomposition but are
    // lost when this content leaves composition.
    var showDeactivationDialog by remember { mutableStateOf(false) }
    var installationToDeassociate: Installation? by remember { mutableStateOf(null) }

    LazyColumn(
      modifier = Modifier
        .background(color = MaterialTheme.colorScheme.background)
        .fillMaxSize(),
    ) {
      val pak = pakState.value

      // With no pak, only the installations section is shown.
      if (pak != null) {
        item {
          Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
          ) {
            // Status-Text aus dem ViewModel holen
            val statusText = model.getStatusText(LocalContext.current, pak)
            val fontSize = fontDimensionResource(id = R.dimen.text_label_small)

            Text(
              statusText,
              modifier = Modifier
                .fillMaxWidth()
                .padding(start = spaces(3), top = spaces(3), end = spaces(3), bottom = spaces(2)),
              fontSize = fontSize,
              textAlign = TextAlign.Justify,
              lineHeight = fontSize * 1.6666666f,
            )

            PakActivationCard(
              state = model.uiState.isActionInProgress,
              requiresReactivation = model.requiresReactivation(pak),
              onActivate = { model.activatePak(pak) },
              unavailable = model.isUnavailable(pak),
            ) {
              // A usable pak must first be confirmed through the deactivation dialog, while one
              // that is not usable is deleted right away without asking.
              pak.let {
                if (it.usable) showDeactivationDialog = true
                else model.deletePak(it)
              }
            }
          }
        }
      }

      // The section shows the installations from uiState and reports clicks back through the two
      // lambdas: revealing an item sets selected, and deleting one opens the confirmation below.
      installationsSection(
        model.uiState.isInstallationsLoading,
        R.string.activation_title_sessions,
        model.uiState.installations,
        selected,
        showNoSessions = true,
        onRevealed = { selected = it },
        onDeleteClick = { installationToDeassociate = it },
      )
    }

    if (showDeactivationDialog) {
      // The dialog needs the current pak, so if the pak is null nothing shows even though the flag
      // stays true.
      pakState.value?.let { pak ->
        DeactivationConfirmationAlert(
          pak,
          { model.deletePak(pak) }
        ) { showDeactivationDialog = false }
      }
    }
    
    // A non-null installation opens the confirmation, and cancelling or dismissing clears it and
    // the revealed selection.
    installationToDeassociate?.let { installation ->
      DeassociationConfirmationAlert(
        message = stringResource(R.string.pak_installations_deassociate_confirmation_message),
        onConfirm = { model.deleteInstallation(installation) },
        onCancelOrDismiss = {
          installationToDeassociate = null
          selected = null
        },
      )
    }

    // The event is read from uiState on each recomposition, and every dialog opened below closes
    // through consumeEvent.
    val event: ActivationCodesEvent? = model.uiState.event
    when (event) {
      is ActivationCodesEvent.Reset -> {
        // On Reset, the popup lists the loaded installations and deletes them through the same
        // deleteInstallation that the section uses.
        InstallationsLimitExceededPopup(
          installations = model.uiState.installations,
          limitExceeded = model.uiState.isInstallationsLoading,
          message = stringResource(R.string.activation_details_limit_exceeded),
          deleteConfirmationMessage = stringResource(R.string.pak_installations_deassociate_confirmation_message),
          onDelete = model::deleteInstallation,
          onClose = { model.consumeEvent() },
        )
      }

      is ActivationCodesEvent.ErrorEvent -> {
        AppErrorDialog(message = event.error.readableError()) { model.consumeEvent() }
      }

      is ActivationCodesEvent.PakIsBoundToAnotherReader -> {
        // The message is built from the code and readers carried by the event.
        AppInfoDialog(
          message =
            buildBoundMessage(
              LocalContext.current,
              event.code,
              event.readers,
            ),
          onDismiss = { model.consumeEvent() },
        )
      }

      else -> {
        // Other events do not require additional handling in this screen
      }
    }

    // Keyed on the event, the effect restarts only when the event changes, so a Dismissed event
    // pops the back stack once per change rather than on every recomposition.
    LaunchedEffect(event) {
      if (event == ActivationCodesEvent.Dismissed) {
        navController.popBackStack()
      }
    }
  }
}
