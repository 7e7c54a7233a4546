/*
 * Shows a login page in an embedded web view and watches its navigations for a URL with the
 * "lookup" scheme, whose user, ifv and token query values go to the view model's login. The top
 * bar's back action steps back through the page history first and leaves the screen only when
 * there is none. A second effect reads the view model's state event and, once it is Idle, opens
 * "account/account" and drops "account/login" from the back stack.
 */
package de.peltetro.lookup.ui.main.account.login.weka

import androidx.hilt.navigation.compose.hiltViewModel
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ScreenScaffold
import ui.common.TopAppBar

@Composable
fun WekaWebScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    url: String,
    model: WekaWebViewModel = hiltViewModel()
) {
    // Keyed on Unit, so the source URL is logged once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        Log.d("WekaWebScreen", "source url - $url")
    }

    val wekaWebViewState = rememberWebViewState(url = url)
    val wekaAuthNavigator = rememberWebViewNavigator()

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.title_account),
                onNavigationClick = {
                    if (wekaAuthNavigator.canGoBack) {
                        wekaAuthNavigator.navigateBack()
                    } else {
                        navController.navigateUp()
                    }
                }
            )
        },
        content = {
            val wekaWebModifier = Modifier.fillMaxSize()
            val wekaAuthClient = remember {
                // Wrapped in remember so the same client object stays attached to the web view
                // across recompositions.
                object : AccompanistWebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // The query is cleared before logging, so the credential values in it are
                        // not written for each redirect.
                        Log.d("WekaWebScreen", "redirection to: ${request.url.buildUpon().clearQuery().build()}")
                        // The login page hands the credentials back through the "lookup" scheme
                        if (request.url.scheme == "lookup") {
                            // A missing parameter becomes an empty string, so login is still
                            // called rather than skipped.
                            val user = request.url.getQueryParameter("user") ?: ""
                            val ifv = request.url.getQueryParameter("ifv") ?: ""
                            val token = request.url.getQueryParameter("token") ?: ""
                            Log.d("WekaWebScreen", "user - $user")
                            Log.d("WekaWebScreen", "ifv - $ifv")
                            model.login(user, ifv, token)
                            // Returning true keeps the web view from trying to load the
                            // custom-scheme URL, while false below lets every other URL load in
                            // place.
                            return true
                        }
                        return false
                    }
                }
            }
            com.google.accompanist.web.WebView(
                state = wekaWebViewState,
                modifier = wekaWebModifier,
                navigator = wekaAuthNavigator,
                onCreated = { webView -> webView.settings.javaScriptEnabled = true },
                client = wekaAuthClient
            )
        }
    )

    val loginState = model.getState().event
    // Keyed on the login state, so this runs again each time the state changes and navigates only
    // once the account is stored (Idle).
    LaunchedEffect(loginState) {
        if (loginState == WebViewState.Idle) {
            // Because popUpTo is inclusive, going back from the account screen does not return to
            // this login page.
            navController.navigate("account/account") {
                popUpTo("account/login") {
                    inclusive = true
                }
            }
        }
    }
}
