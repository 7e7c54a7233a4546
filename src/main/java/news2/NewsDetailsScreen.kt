/*
 * Shows one news item as a scaffolded screen whose top bar title comes from the view model's state
 * and whose body is an HTML widget loading the model's file URI.
 */
package news2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel
import ui.common.HtmlWidget
import ui.common.ScreenScaffold
import ui.common.TopAppBar

@Composable
fun NewsDetailsScreen(
        modifier: Modifier = Modifier,
        model: NewsDetailsViewModel = hiltViewModel(),
        navController: NavController,
) {
    // While uiState.news is null the title falls back to an empty string.
    val uiState = model.uiState
    ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                        title = uiState.news?.title ?: "",
                        onNavigationClick = { navController.navigateUp() }
                )
            },
            content = {
                HtmlWidget(url = model.getFileUri())
            }
    )
}
