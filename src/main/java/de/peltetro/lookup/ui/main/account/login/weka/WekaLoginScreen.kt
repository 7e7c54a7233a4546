/*
 * Shows a login screen as a scrollable, horizontally centred form with a title, logo, info text
 * and one login button that calls WekaLoginViewModel.login. The button stays disabled while the
 * model's state reports a login in progress. The same state carries an event: an ErrorState opens
 * an error dialog, and a SuccessState triggers navigation using its result. Both paths call
 * model.resetState, on dialog dismissal or after navigating.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formView
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import login.WekaLoginComposables
import ui.common.AppButton
import ui.common.AppLogo
import ui.common.ScreenScaffold

/**
 * The model defaults to the instance hiltViewModel supplies, so callers normally pass only the
 * navController.
 */
@Composable
fun EditionLoginScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: WekaLoginViewModel = hiltViewModel(),
) {
    ScreenScaffold(modifier = modifier, topBar = WekaLoginComposables.titleLambda) {
        // BoxWithConstraints exposes the available maxHeight, which the Column below reads as its
        // height cap inside the scrolling Box.
        BoxWithConstraints {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // verticalScroll gives its child unbounded height, so the explicit cap at the
                // viewport height keeps the Column from being measured against infinite
                // constraints.
                Column(
                    modifier = Modifier
                        .heightIn(max = this@BoxWithConstraints.maxHeight)
                        .padding(
                            horizontal = dimensionResource(R.dimen.space_x3),
                            vertical = dimensionResource(R.dimen.space_x5),
                        )
                        .formView(this),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.account_login),
                        fontSize = fontDimensionResource(R.dimen.text_title),
                        fontWeight = FontWeight.Bold,
                    )

                    AppLogo(modifier = Modifier.padding(vertical = spaces(5)))

                    Text(
                        text = stringResource(R.string.account_info),
                        fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    )
                    Spacer(modifier = Modifier.height(spaces(5)))

                    val loginText = stringResource(R.string.account_login)
                    // While isInProgress is true the button is disabled, so a second tap cannot
                    // call login again during a running attempt.
                    AppButton(
                        text = loginText,
                        enabled = !model.state.isInProgress,
                        onClick = model::login,
                    )
                }
            }
        }
    }

    val loginState = model.state.event
    // The dialog shows for as long as the event stays an ErrorState; dismissing it calls
    // resetState.
    if (loginState is LoginState.ErrorState) {
        AppErrorDialog(message = loginState.error.readableError()) { model.resetState() }
    }

    // On success, open the returned route and clear the state.
    LaunchedEffect(loginState) {
        // The effect restarts whenever loginState changes, so each new SuccessState navigates with
        // its result once, and resetState is called only after navigate has been issued.
        if (loginState is LoginState.SuccessState) {
            navController.navigate(MainTab.webLogin(loginState.result))
            model.resetState()
        }
    }
}
