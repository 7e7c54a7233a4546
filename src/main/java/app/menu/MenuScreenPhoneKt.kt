/*
 * Builds the phone menu as a scaffold with a fixed top bar and a vertically scrolling column of
 * list items. Each item is followed by a divider. Six items navigate the given NavController to a
 * route under "menu/", and the support item opens an email instead.
 */
package app.menu

import androidx.hilt.navigation.compose.hiltViewModel
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel
import de.peltetro.lookup.ui.util.sendEmail
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ListDivider
import ui.common.ListItem
import ui.common.ScreenScaffold

/**
 * The model parameter defaults to a Hilt-provided view model, so callers can pass their own for
 * tests or previews.
 */
@Composable
fun MenuScreenPhone(modifier: Modifier = Modifier, navController: NavController, model: MenuScreenViewModel = hiltViewModel()) {
    // The context is read inside the content lambda because LocalContext can only be read during
    // composition, and sendEmail needs it later in the click handler.
    ScreenScaffold(modifier = modifier, topBar = MenuScreenPhoneComposables.titleMenuContent, content = {
        val context: Context = LocalContext.current
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
        ) {
            // Each route string must match a destination registered in the NavController's graph;
            // otherwise navigate fails when the item is tapped.
            ListItem(text = stringResource(R.string.menu_language), onClick = { navController.navigate("menu/languages") })
            ListDivider()
            ListItem(text = stringResource(R.string.menu_categories), onClick = { navController.navigate("menu/categories") })
            ListDivider()
            ListItem(text = stringResource(R.string.menu_theme), onClick = { navController.navigate("menu/theme") })
            ListDivider()
            ListItem(text = stringResource(R.string.menu_download_manager), onClick = { navController.navigate("menu/downloadManager") })
            ListDivider()
            ListItem(text = stringResource(R.string.menu_legal), onClick = { navController.navigate("menu/legal") })
            ListDivider()
            ListItem(text = stringResource(R.string.menu_about), onClick = { navController.navigate("menu/about") })
            ListDivider()
            // Support is the only item that doesn't navigate. It hands the support address to
            // sendEmail, so the app never enters a menu route for it.
            ListItem(text = stringResource(R.string.menu_support), onClick = { sendEmail(context, "support@publisher.example", null, null) })
            // The last item also gets a divider, so the list ends with a line rather than the bare
            // item.
            ListDivider()
        }
    })

}
