/*
 * Draws the library screen from LibraryViewModel.screenState: a toolbar with filter, category,
 * search and view-toggle buttons, an optional search input, the items as a list or grid, a loading
 * overlay and error dialogs. The view model's state comes in through lifecycle-aware collection.
 * User actions either call back into the view model or navigate with the NavController. Syncs
 * start in two ways: a LaunchedEffect runs whenever requestedSyncType changes, and pull-to-refresh
 * runs an incremental sync. ContentWidget builds every per-item action as a lambda and passes the
 * same set to both layouts, and openItemDetail is the shared route to the detail screen.
 */
package de.peltetro.lookup.ui.main.library

import android.Manifest
import android.os.Build

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController

import ui.common.ActionButton as AppAction
import ui.common.RequestPermission as AppPermissions
import ui.common.TopAppBar as AppToolbar
import ui.common.EmptyWidget as EmptyText
import ui.common.LoadingWidget as LoadingIndicator
import ui.common.ScreenScaffold

import app.filter.LibraryItem
import app.filter.isLoaded
import app.annotations.tools.AnnotationNavigator

import de.peltetro.lookup.MainTab
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.silkcodeapps.kohlhammer.feuerwehr.R

import app.dialog.AppMessageDialog
import app.dialog.ErrorRetryDialog

import search2.AppTextField as AppTextInput

import app.settings.LayoutMode as LibraryView

import app.library.grid.DownloadBar as DownloadStatusWidget
import app.library.grid.LibraryListLayout as LibraryCompactWidget
import app.library.grid.LibraryGridLayout as LibraryGridWidget

/**
 * Root composable of the library tab; recomposes whenever screenState emits, and it registers
 * lifecycle, sync, social-network and notification-permission side effects after the scaffold.
 */
@Composable
fun LibraryScreen(
    modifier: Modifier = Modifier,
    model: LibraryViewModel = hiltViewModel(),
    navController: NavController,
) {
    val state by model.screenState.collectAsStateLifecycleAware()
    // Three-state flag: null until the content first reports a scroll value through
    // onScrollOffset, then the last Boolean reported.
    var toolbarVisible by remember { mutableStateOf<Boolean?>(null) }

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            Column {
                AppToolbar(
                    title = stringResource(R.string.title_library),
                    startButtons = listOf<@Composable () -> Unit>(
                        {
                            AppAction(
                                R.drawable.ic_tune,
                                selected = state.itemsListState.isCommonFiltersActive,
                                onClick = { navController.navigate("library/filters") },
                            )
                        },
                        {
                            if (state.hasCategories) {
                                AppAction(
                                    R.drawable.ic_label,
                                    selected = state.itemsListState.isCategoriesFiltersActive,
                                    onClick = { navController.navigate("library/filters/categories") },
                                )
                            }
                        },
                        { AppAction(R.drawable.ic_search, onClick = { navController.navigate("library/search") }) },
                    ),
                    actions = listOf<@Composable () -> Unit>(
                        { ToggleLibraryViewWidget(state.libraryView, model) },
                    ),
                )
                // With no items at all there is nothing to search, so the input is left out even
                // if a query is set.
                if (state.itemsListState.totalItemsCount > 0) {
                    val visible = toolbarVisible
                    // the search input is only shown once the content has reported its scroll direction
                    if (visible != null) {
                        // The input shows when the reported value is false, or when a query is
                        // typed; e.g. reported true with query "" hides it, but reported true with
                        // query "a" keeps it so the user can still see and edit the query.
                        AnimatedVisibility(
                            visible = !visible || state.searchQuery.length > 0
                        ) {
                            AppTextInput(
                                modifier = Modifier
                                    .background(colorResource(R.color.toolbar_color))
                                    .padding(
                                        start = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        end = dimensionResource(R.dimen.library_search_input_horizontal_padding),
                                        bottom = dimensionResource(R.dimen.space_medium),
                                    )
                                    .fillMaxWidth(),
                                placeholder = stringResource(R.string.library_search_placeholder),
                                text = state.searchQuery,
                                onTextChanged = model::setQuery,
                            )
                        }
                    }
                }
            }
        },
    ) {
        // run gives return@run a local target: a null filteredItems only skips the content, while
        // the overlay and dialogs below still render.
        run {
            val items = state.itemsListState.filteredItems ?: return@run
            ContentWidget(
                modifier = Modifier.fillMaxSize(),
                libraryViewModel = model,
                loadState = state.syncType,
                isFiltered = state.filtering,
                items = items,
                libraryView = state.libraryView,
                navController = navController,
                onScrollOffset = { toolbarVisible = it },
                isCoversLoading = state.isDownloading,
            )
        }
        // The overlay covers a sync only while the list is empty.
        if (state.syncType != SyncType.NoSync && state.itemsListState.totalItemsCount == 0) {
            // The background fill hides whatever sits beneath, so the spinner stands alone over an
            // empty library.
            LoadingIndicator(Modifier.background(MaterialTheme.colors.background))
        }
        // Picks at most one dialog from the current error; both dismiss paths go through
        // clearSyncError so the error leaves the state.
        when (val dialog = state.libraryError) {
            is LibraryError.ReaderError -> AppMessageDialog(
                message = dialog.sourceError.readableError(),
                onDismiss = { model.clearSyncError() },
            )

            // A Cleared error only asks for a retry when nothing is listed; with items on screen
            // it shows no dialog.
            LibraryError.Cleared -> if (state.itemsListState.totalItemsCount == 0) {
                ErrorRetryDialog {
                    // Clearing first removes the dialog before the new incremental sync begins.
                    model.clearSyncError()
                    model.syncLibrary(SyncType.IncrementalSync)
                }
            }

            null -> {}
        }
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // On each start the screen refreshes sync time, legal documents and social network
            // info, and allows automatic syncing while visible.
            Lifecycle.Event.ON_START -> {
                model.touchSyncTime()
                model.syncLegalDocuments()
                model.updateSocialNetworksInfo()
                model.setAutoSyncRequested(true)
            }

            // Automatic syncing is switched off again once the screen is no longer visible.
            Lifecycle.Event.ON_STOP -> model.setAutoSyncRequested(false)
            else -> {}
        }
    }

    val pendingLoad = state.requestedSyncType
    // Keyed on the requested sync type, so each new request starts exactly one sync; NoSync means
    // nothing is pending.
    LaunchedEffect(pendingLoad) {
        if (pendingLoad != SyncType.NoSync) {
            model.syncLibrary(pendingLoad)
        }
    }

    val event = state.socialNetworksInfo
    // Keyed on the info value: a Deprecated value navigates once, and clearing it changes the key,
    // so the rerun finds a non-Deprecated value and does nothing.
    LaunchedEffect(event) {
        if (event is SocialNetworksInfo.Deprecated) {
            navController.navigate(MainTab.socialNetworkDeprecated)
            model.clearSocialNetworksInfo()
        }
    }

    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
    // skip the request; its result callback is empty.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        AppPermissions(Manifest.permission.POST_NOTIFICATIONS) { }
    }
}

/**
 * Hosts pull-to-refresh, the empty text, the chosen list or grid with its item actions, and the
 * download bar, all inside one Box so the refresh indicator can overlay them.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentWidget(
    modifier: Modifier = Modifier,
    libraryViewModel: LibraryViewModel,
    loadState: SyncType,
    isFiltered: Boolean,
    items: List<LibraryItem>,
    libraryView: LibraryView,
    navController: NavController,
    onScrollOffset: (Boolean) -> Unit,
    isCoversLoading: Boolean,
) {
    // Read here because the action lambdas below are not composable and cannot read LocalContext
    // themselves; startDownload uses it.
    val context = LocalContext.current
    // The indicator spins for any sync, not only for a pull-to-refresh.
    val pullRefreshState = rememberPullRefreshState(
        loadState != SyncType.NoSync,
        { libraryViewModel.syncLibrary(SyncType.IncrementalSync) },
    )

    // Pulling is enabled only without a sync, so a second refresh cannot start while one runs.
    Box(
        modifier = modifier.pullRefresh(pullRefreshState, loadState == SyncType.NoSync),
    ) {
        // The empty text waits for the sync's end so it does not flash during a load; its wording
        // depends on whether filters hide the items.
        if (items.isEmpty() && loadState == SyncType.NoSync) {
            EmptyText(stringResource(if (isFiltered) R.string.library_filter_empty else R.string.library_empty))
        }

        // A cover shows its preloader while covers are loading and its own is not there yet.
        val isCoverLoading = { libraryItem: LibraryItem ->
            isCoversLoading && !libraryItem.isLoaded()
        }
        // Opens the versions list at the first version.
        val openVersions = { libraryItem: LibraryItem ->
            navController.navigate(MainTab.versionsList(libraryItem.document.id, libraryItem.firstVersion.id))
        }
        // Does nothing when the item has no active version.
        val startDownload = { libraryItem: LibraryItem ->
            val document = libraryItem.activeVersion
            if (document != null) {
                // Starts the download service for the item's document and its active version.
                DownloadService.start(context, libraryItem.document.id, document.id)
            }
        }
        // Purchase is opened for the first version, not the active one.
        val openPurchase = { libraryItem: LibraryItem ->
            navController.navigate(MainTab.purchase(libraryItem.firstVersion.id))
        }
        // Navigation for this action is left to AnnotationNavigator with the whole item.
        val openPrintShop = { libraryItem: LibraryItem ->
            AnnotationNavigator.openItem(navController, libraryItem)
        }
        val toggleFavorite = { libraryItem: LibraryItem ->
            libraryViewModel.toggleFavorite(libraryItem)
        }
        val delete = { libraryItem: LibraryItem ->
            libraryViewModel.deleteLibraryItem(libraryItem)
        }
        // opens the newest downloaded version directly when there is one, otherwise the detail screen
        val open = { libraryItem: LibraryItem ->
            libraryItem.newestTypedVersion?.let {
                // Goes straight to the reader when a newest typed version exists; a null falls
                // through the elvis to the detail screen.
                navController.navigate(MainTab.readerPosition(libraryItem.document.id, it.id))
            } ?: openItemDetail(navController, libraryItem)
        }
        // Unlike open, this always goes to the detail screen, even when a readable version exists.
        val openDetail = { libraryItem: LibraryItem ->
            openItemDetail(navController, libraryItem)
        }

        // Cross-fades between the two layouts when libraryView changes; the lambda uses view, the
        // animated target, not libraryView.
        Crossfade(targetState = libraryView, label = "library view") { view ->
            Column {
                when (view) {
                    // Both layouts receive the same callbacks in the same positional order, so a
                    // change to one argument list must be mirrored in the other.
                    LibraryView.LIST -> LibraryCompactWidget(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isCoverLoading,
                        openVersions,
                        startDownload,
                        openPurchase,
                        openPrintShop,
                        toggleFavorite,
                        delete,
                        open,
                        openDetail,
                        { onScrollOffset(it) },
                    )

                    // Grid counterpart of the list call above; only the layout differs.
                    LibraryView.GRID -> LibraryGridWidget(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        isCoverLoading,
                        openVersions,
                        startDownload,
                        openPurchase,
                        openPrintShop,
                        toggleFavorite,
                        delete,
                        open,
                        openDetail,
                        { onScrollOffset(it) },
                    )
                }

                // Download progress comes from a separate itemsState flow, so progress updates
                // recompose only this column and not the whole screen.
                val downloadState by libraryViewModel.itemsState.collectAsStateLifecycleAware()
                // Returns a pair or null; first is the version shown on the bar and second carries
                // its progress.
                val download = downloadState.selectCurrent()
                // The bar needs both a current download and a positive loading count; either alone
                // hides it.
                if (download != null && downloadState.loadingCount > 0) {
                    DownloadStatusWidget(
                        version = download.first,
                        progress = download.second.progress,
                        count = downloadState.loadingCount,
                        onClick = {
                            navController.navigate("library/downloads")
                        },
                    )
                }
            }
        }

        // Placed after the content so it draws on top, and driven by the same "any sync" flag as
        // the pull state.
        PullRefreshIndicator(
            loadState != SyncType.NoSync,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter),
        )
    }
}

/**
 * Shows the icon of the other view, e.g. the grid icon while in LIST, and a tap switches to that
 * view through the view model.
 */
@Composable
fun ToggleLibraryViewWidget(currentView: LibraryView, viewModel: LibraryViewModel) {
    when (currentView) {
        LibraryView.LIST -> AppAction(
            R.drawable.ic_grid,
            onClick = { viewModel.setLibraryView(LibraryView.GRID) },
        )

        LibraryView.GRID -> AppAction(
            R.drawable.ic_list,
            onClick = { viewModel.setLibraryView(LibraryView.LIST) },
        )
    }
}

/**
 * -1 is passed as the version id when the item has no edition.
 */
private fun openItemDetail(navController: NavController, libraryItem: LibraryItem) {
    // Detail route takes the document id and, when the item has editions, its first version id;
    // otherwise -1L.
    navController.navigate(
        MainTab.libraryDetails(
            libraryItem.document.id,
            if (libraryItem.hasEditions) libraryItem.firstVersion.id else -1L,
        )
    )
}
