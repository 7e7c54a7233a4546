/*
 * Sends the user from the account root to either the account or the login screen, choosing by the
 * first logged-in value the view model reports.
 */
package account.ui

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.main.account.account.AccountRootViewModel
import kotlinx.coroutines.flow.first

@Composable
internal fun AccountRootScreen(
    navController: NavController,
    model: AccountRootViewModel = hiltViewModel()
) {
    // Keyed on Unit, this effect starts once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) {
        // first() suspends until the flow emits, so navigation waits for the initial login state.
        val value = model.loggedIn.first()
        navController.navigate(if (value) "account/account" else "account/login") {
            // Replace the account root entry with the resolved destination
            popUpTo("account") { inclusive = true }
        }
    }
}
