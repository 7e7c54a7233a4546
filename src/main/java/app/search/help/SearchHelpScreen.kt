/*
 * Builds the search help screen by giving ScreenScaffold the lambda from SearchHelpComposables as
 * its content and a top bar with a localized title. The bar has a single cross action, and
 * pressing it calls navigateUp on the given NavController.
 */
package app.search.help

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun SearchHelpScreen(
    modifier: Modifier = Modifier,
    navController: NavController
) {
    ScreenScaffold(modifier, content = SearchHelpComposables.searchHelpLambda, topBar = {
        TopAppBar(title = stringResource(R.string.search_help_title),
            actions = listOf(
                @Composable {
                    ActionButton(R.drawable.ic_cross) {
                        navController.navigateUp()
                    }
                }
            ))
    })
}
