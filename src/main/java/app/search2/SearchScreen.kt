/*
 * A composable search screen that draws from SearchViewModel: the repository state and per-version
 * loading statuses come from collected flows, and the query and results come from uiState. The top
 * bar clears the history or opens the help route for the current kind of search. Below it, the
 * body stays empty until the repository state exists; it then shows the query field and controls,
 * followed by a spinner, the result list or the history. Tapping a result opens the reader at the
 * hit only when its version is loaded; otherwise it raises the not-downloaded dialog.
 */
package app.search2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.annotation.ExtendedLoadingStatus
import app.annotation.SearchResultItem
import app.dialog.AppAlertDialog
import app.settings.SearchMode
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.search.SearchViewModel
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import reader.util.findPositionInGroup
import search.widget.SearchHistoryList
import search.widget.SearchModeSwitch
import search.widget.SearchResultsList
import search.widget.SearchScopePicker
import search.widget.SmartSearchTools
import search2.SearchTextFieldValue
import ui.common.ActionButton
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.TopAppBar

/**
 * Search in a document (reader route, with its ids) or in the library: query field, operator bar
 * (smart mode), mode switch, scope picker, then the results of the last search or the history.
 */
@Composable
fun SearchScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val repoState by viewModel.searchState.collectAsState()
    // Loading statuses by version id, used when the hit's version is missing from versionsMap.
    val loadingStatus by viewModel.resultsByDocument.collectAsState()
    val uiState = viewModel.uiState
    // Set by tapping a result whose version is not loaded and cleared by either dialog button;
    // remember keeps it across recompositions only.
    var showNotDownloaded by remember { mutableStateOf(false) }

    ScreenScaffold(modifier, topBar = {
        TopAppBar(
            title = stringResource(R.string.search_hint),
            onNavigationClick = { navController.navigateUp() },
            actions = listOf(
                {
                    ActionButton(R.drawable.ic_delete, contentDescription = stringResource(R.string.search_clear_history)) {
                        viewModel.clearHistory()
                    }
                },
                {
                    ActionButton(R.drawable.ic_info, contentDescription = stringResource(R.string.search_help_title)) {
                        // Version searches open the reader's help route, and all other searches
                        // open the library's.
                        navController.navigate(if (viewModel.isVersionSearch) "reader/search_help" else "library/search_help")
                    }
                },
            )
        )
    }) {
        // Until the first repository state arrives, the body returns empty; the top bar and the
        // dialog lie outside this block and still show.
        val state = repoState ?: return@ScreenScaffold
        Column {
            // Focus changes call setLoading with true on gaining focus and false on losing it, and
            // the keyboard action runs search.
            SearchTextFieldValue(
                modifier = Modifier
                    .padding(spaces(2))
                    .onFocusChanged { viewModel.setLoading(it.hasFocus) },
                label = stringResource(R.string.search_hint),
                query = uiState.searchQuery,
                actionId = viewModel::search,
                onQueryChanged = viewModel::setQuery,
            )
            // Operator buttons appear only in SMART mode and pass the chosen operator to
            // applyTextOperator.
            if (state.searchMode == SearchMode.SMART) {
                SmartSearchTools(onClick = viewModel::applyTextOperator)
            }
            SearchModeSwitch(
                modifier = Modifier.padding(spaces(2)),
                selectedMode = state.searchMode,
                onModeSelected = viewModel::setSearchMode,
            )
            // The document scope is offered only when uiState allows it, and the favourites scope
            // only when the repository state enables it.
            SearchScopePicker(
                selectedScope = state.searchScope,
                showDocument = uiState.isIncludeDocumentScope,
                hasFavorites = state.isFavoritesScopeEnabled,
                onSelectItem = viewModel::setSearchScope,
            )
            val results = uiState.searchResults
            // The branch order matters: a running search shows the spinner even over old results,
            // and results with an empty query fall through to the history, for example after the
            // query is cleared.
            when {
                uiState.isSearchInProgress -> LoadingWidget(Modifier.padding(top = spaces(6)))
                results != null && uiState.searchQuery.text.isNotEmpty() -> SearchResultsList(
                    modifier = Modifier.fillMaxWidth().padding(top = spaces(2)),
                    result = results,
                    scope = state.searchScope,
                    versionDataMap = state.versionDataMap,
                    versionsMap = state.versionsMap,
                    documentId = viewModel.versionId,
                    highlightedVersion = viewModel.currentPage,
                    onClick = { item ->
                        val status = state.versionsMap[item.versionId]?.loadingStatus ?: loadingStatus[item.versionId]
                        if (status != ExtendedLoadingStatus.Loaded) {
                            // Any status but Loaded opens the dialog, including null when neither
                            // map has the version id.
                            showNotDownloaded = true
                        } else {
                            viewModel.saveNavigationState()
                            // The route gets the hit's document and version ids and the position
                            // from pageIndexOf.
                            navController.navigate(
                                MainTab.readerPosition(item.documentId, item.versionId, pageIndexOf(item, state), true)
                            )
                        }
                    },
                )
                else -> SearchHistoryList(
                    modifier = Modifier.fillMaxWidth().padding(top = spaces(2)),
                    items = state.searchHistory.sortedByDescending { it.date },
                    onItemClick = {
                        viewModel.setQuery(TextFieldValue(it.query))
                        viewModel.search()
                    },
                    onItemDelete = viewModel::deleteRecentItem,
                )
            }
        }
    }

    // Drawn after the scaffold, so the dialog lies over the screen.
    if (showNotDownloaded) {
        AppAlertDialog(
            confirmText = stringResource(R.string.common_ok),
            onConfirm = { showNotDownloaded = false },
            onDismiss = { showNotDownloaded = false },
            content = SearchScreenComposables.lambda,
        )
    }
}

/** The reader's page position of a hit: its 1-based page number mapped into the version's pages. */
private fun pageIndexOf(item: SearchResultItem, state: SearchRepoState): Int {
    // For an unknown version: page numbers are 1-based, so page 7 falls back to index 6.
    val version = state.versionsMap[item.versionId] ?: return item.pageNumber - 1
    // For a known version: findPositionInGroup maps the 0-based index using the version data's
    // page info, which is null when versionDataMap has no entry.
    return version.findPositionInGroup(item.pageNumber - 1, state.versionDataMap[item.versionId]?.pagesInfo)
}
