/*
 * Draws the media library tab from the view model's state flow. It shows a loading or error screen
 * until the folder tree has loaded, then a search field, an optional back row and a lazy list of
 * folders and files. Taps are sent to the view model, or become navigation to teaser and
 * file-reader routes built from the view model's document and version ids. Events held in the
 * state, such as errors or a file to open, are shown or acted on during composition, and
 * dismissing or handling them calls back into the view model to clear them.
 */
package app.medialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotation.FileNode.File2 as File
import app.annotation.FileNode.Folder
import app.dialog.AppErrorDialog
import ui.common.EmptyWidget
import ui.common.LoadingWidget
import search2.SearchTextFieldString
import dallevex.MediaLibraryBackListItem
import dallevex.MediaLibraryFileListItem
import dallevex.MediaLibraryFolderListItem
import account.widget2.HorizontalDivider

@Composable
fun MediaLibraryTab(navController: NavController, viewModel: MediaLibraryViewModel) {
    // collectAsState recomposes the tab each time uiState emits a new MediaLibraryState, so every
    // branch below always reads the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()

    // Only treeState picks the screen here; any LoadState other than the three handled draws
    // nothing, and search or list state is not consulted until the tree has loaded.
    when (val loadState = uiState.treeState) {
        LoadState.Loading -> LoadingWidget()
        is LoadState.LoadFail -> EmptyWidget(loadState.error.readableError())
        is LoadState.LoadSuccess -> MediaLibraryLoadedUI(navController, viewModel, uiState)
        else -> {}
    }
}

@Composable
private fun MediaLibraryLoadedUI(
    navController: NavController,
    viewModel: MediaLibraryViewModel,
    state: MediaLibraryState
) {
    Column(modifier = Modifier) {

        // The query text is kept only in this composition and is not pushed to the view model
        // while typing; a search runs only on the keyboard action, so the results reflect the last
        // submitted query, not the text currently in the field.
        val searchQuery = remember { mutableStateOf("") }
        // Search field always visible
        SearchTextFieldString(
            modifier = Modifier
                .background(color = colorResource(id = R.color.toolbar_color))
                .padding(start = spaces(3), top = spaces(2), end = spaces(3), bottom = spaces(2))
                .fillMaxWidth(),
            label = stringResource(R.string.search_hint),
            query = searchQuery.value,
            actionId = { viewModel.search(query = searchQuery.value) },
            onQueryChanged = { searchQuery.value = it },
            onClear = { viewModel.search("") })

        HorizontalDivider()

        // Back folder item
        if (state.isInProgress) {
            // The back row appears only while state.isInProgress is true; isSearch tells it
            // whether the list below is search results, and a tap calls navigateUp.
            MediaLibraryBackListItem(
                folder = state.currentItem,
                isSearch = state.searchState is SearchState.SearchScreen,
                onClick = viewModel::navigateUp)
            HorizontalDivider()
        }


        when {
            // Search loading and failure are checked before emptiness, so a failed search shows
            // its dialog even when results is empty.
            state.searchState is SearchState.Loading ->
                LoadingWidget()
            state.searchState is SearchState.Failed -> {
                // The dialog is composed again on every recomposition while searchState stays
                // Failed; dismissing it calls resetSearch to change that state.
                AppErrorDialog(message = state.searchState.error.readableError()) {
                    viewModel.resetSearch()
                }
            }
            // With no results, the RootScreen search state shows the folder-empty text and any
            // other search state shows the filter-empty text.
            state.results.isEmpty() ->
                EmptyWidget(
                    stringResource(
                        if (state.searchState is SearchState.RootScreen) R.string.media_library_folder_empty
                        else R.string.library_filter_empty
                    )
                )
            else -> {
                // The header row with the results label is drawn only in SearchScreen mode.
                if (state.searchState is SearchState.SearchScreen) {
                    Row(modifier = Modifier
                        .padding(horizontal = spaces(3))
                        .height(dimensionResource(id = R.dimen.list_item_min_height)),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.media_library_navigation_search_results),
                            fontSize = fontDimensionResource(id = R.dimen.text_label_normal)
                        )
                        Spacer(modifier = Modifier.width(spaces(3)))
                        // The count appears only when state.items is empty; for example, with
                        // items empty and 7 results, the count string is formatted with 7.
                        if (state.items.isEmpty()){
                            Text(
                                stringResource(
                                    R.string.media_library_search_results_items_count,
                                    state.results.size
                                ),
                                modifier = Modifier.weight(1f),
                                fontSize = fontDimensionResource(id = R.dimen.text_label_normal),
                                textAlign = TextAlign.End
                            )
                        }
                    }
                    HorizontalDivider()
                }
                // Keys carry a type prefix, so a file and a folder that share id 12 get the
                // distinct keys "file-12" and "folder-12"; LazyColumn rejects duplicate keys, and
                // stable keys keep each row's state tied to its node when the list changes.
                LazyColumn(content = {
                    items(
                        count = state.results.size,
                        key = {
                            when (val item = state.results[it]) {
                                is File -> "file-${item.id}"
                                is Folder -> "folder-${item.id}"
                            }
                        },
                        itemContent = {
                            when (val node = state.results[it]) {
                                is Folder -> MediaLibraryFolderListItem(
                                    item = node,
                                    onClick = { viewModel.pushFolder(node) },
                                    onClickInfo = {
                                        navController.navigate(
                                            MainTab.readerMediaFolderTeaser(
                                                viewModel.document.id,
                                                viewModel.version.id,
                                                node.id,
                                                node.name,
                                                node.teaserExists
                                            )
                                        )
                                    }
                                )
                                is File -> {
                                    // This is a linear scan for the first download whose fileId
                                    // matches; when none exists the result is null, the item is
                                    // drawn without download info, and the cancel callback does
                                    // nothing because of the safe-call chain.
                                    val downloadState =
                                        state.downloads.find { d -> d.fileId == node.id }
                                    // Tapping a file navigates straight to the reader with the
                                    // node's readRights, whatever the download state is.
                                    MediaLibraryFileListItem(
                                        item = node,
                                        download = downloadState,
                                        onClick = {
                                            navController.navigate(
                                                MainTab.readerMediaFile(
                                                    viewModel.document.id,
                                                    viewModel.version.id,
                                                    node.id,
                                                    node.readRights
                                                )
                                            )
                                        },
                                        onCancelDownload = {
                                            downloadState?.downloadId?.let(viewModel::cancelDownload)
                                        })
                                }
                            }
                            HorizontalDivider()
                        })
                })
                // UI events (error dialog, opening a file)
                when (val event = state.event) {
                    is MediaLibraryEvent.ErrorEvent -> {
                        // The error dialog stays up for as long as the ErrorEvent remains in the
                        // state; dismissing it calls clearDownload.
                        AppErrorDialog(message = event.error.readableError()) {
                            viewModel.clearDownload()
                        }
                    }
                    is MediaLibraryEvent.OpenFile -> {
                        // Navigation runs in an effect keyed by the event, so a recomposition
                        // that still sees the same OpenFile does not navigate again.
                        LaunchedEffect(event) {
                            // Navigation runs first and clearDownload second, so the reader route
                            // is pushed before the event is removed from the state.
                            navController.navigate(
                                MainTab.readerMediaFile(
                                    viewModel.document.id,
                                    viewModel.version.id,
                                    event.file.id,
                                    event.file.readRights
                                )
                            )
                            // Clearing the event lets the next state leave this branch, which
                            // removes the LaunchedEffect from composition.
                            viewModel.clearDownload()
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
