/*
 * Renders the news screen: a loading state, a message that an activation key is required, or a
 * pull-to-refresh list of news items. NewsScreen collects three view-model flows into Compose
 * state, and each recomposition picks one branch from uiState and those values. A tap on a
 * NewsList row goes through NewsItem back to NewsScreen's handler, which either raises one of two
 * error dialogs or navigates to the details route. Any error in uiState shows a dialog whose
 * dismissal calls resetUiState.
 */
package ui.news

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.AvailabilityConstants
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.news.NewsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotation.News2
import app.annotations.data.AccessLevel
import app.dialog.AppErrorDialog
import app.dialog.showErrorDialog
import ui.common.EmptyWidget
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import androidx.compose.ui.res.booleanResource
import java.text.DateFormat

@Composable
fun NewsScreen(
    modifier: Modifier = Modifier,
    model: NewsViewModel = hiltViewModel(),
    navController: NavController
) {
    val uiState = model.uiState

    // The empty initial value lets the list compose with no rows before the first emission
    // arrives.
    val newsListState = model.newsFlow.collectAsStateLifecycleAware(initialValue = emptyList())
    val emptyState = model.newsEmptyFlow.collectAsStateLifecycleAware()
    val activationKeysState = model.activationCodesFlow.collectAsStateLifecycleAware()

    ScreenScaffold(
        modifier = modifier,
        topBar = NewsComposables.newsScreenLambda
    ) {

        // Both dialog flags are declared inside the scaffold content and are set to true only from
        // the list's click handler below.
        var openFailed by showErrorDialog(
            message = stringResource(
                R.string.news_open_error
            )
        )

        var pakRequiredFailed by showErrorDialog(
            message = stringResource(
                R.string.news_details_pak_required
            )
        )

        // The order matters: loading wins over the access gate. PAK_REQUIRED_FOR_ACCESS hides the
        // whole list when no key is available, while PAK_REQUIRED_FOR_READ still shows the list
        // and only blocks opening an item.
        if (uiState.isLoading) {
            LoadingWidget()
        } else if (AvailabilityConstants.ACCESS_LEVEL == AccessLevel.PAK_REQUIRED_FOR_ACCESS
                    && !isPakAvailable(activationKeysState)
        ) {
            EmptyWidget(stringResource(R.string.news_preview_pak_required))
        } else {
            // The indicator spins exactly while uiState.isRefreshing is true. Pulling only calls
            // syncNews, so the spinner shows only what the view model reports.
            val pullRefreshState =
                rememberPullRefreshState(refreshing = uiState.isRefreshing, onRefresh = {
                    model.syncNews()
                })
            Box(modifier = Modifier
                .pullRefresh(pullRefreshState)) {
                NewsList(
                    modifier = Modifier.fillMaxSize(),
                    newsList = getNewsList(newsListState) ,
                    onClick = { news: News2 ->
                        if (AvailabilityConstants.ACCESS_LEVEL == AccessLevel.PAK_REQUIRED_FOR_READ && !isPakAvailable(activationKeysState)) {
                           // With read-level gating, the list stays visible, but opening an item
                           // is refused until a key is available.
                           pakRequiredFailed = true
                        } else if (model.isNewsCached(news.id)) {
                            // Navigation happens only for items the model reports as cached.
                            // Uncached items raise the open-error dialog instead.
                            navController.navigate(MainTab.newsDetails(news.id))
                        } else {
                            openFailed = true
                        }
                    }
                )
                // Emptiness comes from the separate newsEmptyFlow, not from the list size. The
                // widget is drawn inside the Box, so pulling to refresh still works when the list
                // is empty.
                if (isEmpty(emptyState)) {
                    EmptyWidget(stringResource(R.string.news_empty))
                }
                // Placed last in the Box so it draws above both the list and the empty widget.
                PullRefreshIndicator(
                    refreshing = uiState.isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }

        // This dialog sits outside the branch chain, so an error can appear over the loading,
        // gated or list state alike.
        uiState.error?.let { error ->
            AppErrorDialog(message = error.readableError(), onDismiss = {
                model.resetUiState()
            })
        }
    }
}

private fun getNewsList(newsListState: State<List<News2>>) = newsListState.value

private fun isEmpty(emptyState: State<Boolean>) = emptyState.value

/**
 * Called both during composition and from onClick. In the click case, the value is read at the
 * moment of the tap.
 */
private fun isPakAvailable(activationKeysState: State<Boolean>) =
activationKeysState.value
@Composable
fun NewsItem(
    modifier: Modifier = Modifier,
    news: News2,
    onClick: () -> Unit
) {
    // Short date style in the default locale, created again on every recomposition of each item.
    val df = DateFormat.getDateInstance(DateFormat.SHORT)
    Surface(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(dimensionResource(R.dimen.space_big)),
        color = MaterialTheme.colors.surface,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null title becomes empty text, so the row keeps its layout.
            Text(
                text = news.title.orEmpty(),
                fontSize = fontDimensionResource(R.dimen.text_news_title)
            )
            Text(
                text = df.format(news.date),
                fontSize = fontDimensionResource(R.dimen.text_news_date)
            )
            // Without a description, the item shows only the title and date.
            news.description?.let {
                val fontSize = fontDimensionResource(R.dimen.text_news_content)
                val activeColor = MaterialTheme.colors.onSurface
                // Line height is 1.43 times the font size, so a 14sp font gives about 20sp. Items
                // marked new use full onSurface; the others are drawn at half alpha.
                Text(
                    text = it,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.space_small)),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = integerResource(R.integer.news_item_max_lines),
                    fontSize = fontSize,
                    lineHeight = fontSize * 1.43f,
                    color = if (news.isNew) activeColor else activeColor.copy(alpha = 0.5f)
                )
            }
        }
    }
}



@Composable
fun NewsList(modifier: Modifier = Modifier, newsList: List<News2>, onClick: (News2) -> Unit) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small))
    ) {
        // Rows are keyed by position. The click lambda looks up newsList[it] from the list
        // captured in this composition.
        items(newsList.size) {
            // Vertical padding is 3dp on phones and 4dp when the isTablet resource is true.
            NewsItem(
                modifier = Modifier
                    .padding(horizontal = 3.dp)
                    .padding(vertical = if (!booleanResource(R.bool.isTablet)) 3.dp else 4.dp)
                    .fillMaxWidth(),
                news = newsList[it],
                onClick = { onClick(newsList[it]) })
        }
    }
}
