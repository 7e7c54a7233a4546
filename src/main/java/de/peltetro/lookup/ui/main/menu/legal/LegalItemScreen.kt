/*
 * Renders a legal text page: a top bar whose title comes from the view model and whose navigation
 * action pops back, above a body that shows a loading indicator until the HTML content is ready.
 */
package de.peltetro.lookup.ui.main.menu.legal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.HtmlWidget
import ui.common.TopAppBar

@Composable
fun LegalItemScreen(
    modifier: Modifier = Modifier,
    model: LegalItemViewModel = hiltViewModel(),
    navController: NavController
) {
    // The when below handles only Loading and Success, so any new LegalItemState subclass needs
    // its own branch here or nothing is drawn for it.
    val state = model.htmlState
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = model.title,
                onNavigationClick = { navController.navigateUp() },
            )
        },
        content = {
            when (state) {
                is LegalItemState.Loading -> LoadingWidget()
                is LegalItemState.Success -> HtmlWidget(html = state.html)
            }
        }
    )
}
