/*
 * Renders the notice that the user's social network reader is deprecated, with a button that asks
 * the view model for an account-management URL and a Next button that goes to the social network
 * login. Every value comes from SocialNetworksDeprecatedViewModel.getState(), so the screen
 * recomposes whenever the view model replaces its state. The event in that state drives side
 * effects: ShowError shows a dialog and OpenUrl launches openUrl. Both are cleared through
 * clearStatusMessage once handled.
 */
package de.peltetro.lookup.ui.main.account.deprecated

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ui.common.AppButton
import ui.common.AppOutlineButton
import ui.common.ScreenScaffold
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.BackPressHandler
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.openUrl
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import socialnetwork.deprecated.login.DeprecatedScreenSingletons
import app.ui.activation.localizedReaderName

@Composable
fun SocialNetworkDeprecatedScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: SocialNetworksDeprecatedViewModel = hiltViewModel(),
) {
    // The back action is an empty block, so a back press runs no code from this screen.
    BackPressHandler { }

    val context = LocalContext.current
    // Reading the value held in the view model's mutableStateOf subscribes this composition to it,
    // and event is taken from this one snapshot.
    val state = model.getState()
    val event = state.event
    ScreenScaffold(
        modifier = modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.background),
        topBar = DeprecatedScreenSingletons.topBar,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = spaces(3))
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.account_social_reader_deprecated_title),
                fontSize = fontDimensionResource(id = R.dimen.text_title),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(spaces(2)))

            // Also sets the message's line height to five thirds of this size, so a 12sp label
            // gets 20sp lines.
            val scaledSpLabel = fontDimensionResource(id = R.dimen.text_label_small)
            // The message appears only after the view model's startup lookup has found the
            // profile's network; a network whose name key is null is passed to localizedReaderName
            // as an empty string.
            model.getState().socialNetwork?.let { socialNetwork ->
                Text(
                    text = stringResource(
                        id = R.string.account_social_reader_deprecated_message,
                        localizedReaderName(
                            context = context,
                            reader = socialNetwork.name.key ?: ""
                        )
                    ),
                    fontSize = scaledSpLabel,
                    lineHeight = scaledSpLabel * 5 / 3,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(height = spaces(3)))
            // Disabled from the moment showAccountManagement starts until its login URL request
            // sets accountPageInProgress back to false, which stops repeat taps from starting
            // parallel requests.
            AppButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                text = stringResource(id = R.string.account_social_deprecated_account_page_button),
                enabled = !model.getState().accountPageInProgress,
            ) {
                model.showAccountManagement()
            }
            Spacer(modifier = Modifier.height(height = spaces(1)))
            AppOutlineButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                text = stringResource(id = R.string.common_next),
            ) {
                // Next navigates to the login tab whatever the state, without calling the view
                // model.
                navController.navigate(MainTab.socialNetworkLogin)
            }
        }
    }

    // The dialog stays while event is ShowError; dismissing it clears the event, which removes the
    // dialog on the next recomposition.
    if (event is SocialNetworksDeprecatedEvent.ShowError)
        AppErrorDialog(
            message = event.value.readableError()
        ) { model.clearStatusMessage() }

    // Restarts whenever event changes. Clearing the event after opening means the URL is opened
    // once, and the next OpenUrl arrives as a change from null.
    LaunchedEffect(event) {
        // Other events, including ShowError, need no effect here because the dialog above handles
        // them.
        when(event) {
            is SocialNetworksDeprecatedEvent.OpenUrl-> {
                openUrl(context, event.value)
                model.clearStatusMessage()
            }
            else-> {

            }
        }
    }
}
