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

import components.AppAction
import components.AppPermissions
import components.AppToolbar
import components.EmptyText
import components.LoadingIndicator
import ui.common.ScreenScaffold

import app.filter.LibraryItem
import data.isProcessed

import de.peltetro.lookup.Destination
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.resolveText
import de.silkcodeapps.kohlhammer.feuerwehr.R

import app.dialog.AppMessageDialog
import app.dialog.ErrorRetryDialog

import inputs.AppTextInput

import navigation.openItemOptions

import settings.LibraryView

import widgets.DownloadStatusWidget
import widgets.LibraryCompactWidget
import widgets.LibraryGridWidget

@Composable
fun LibraryScreen(
    modifier: Modifier = Modifier,
    model: LibraryViewModel = hiltViewModel(),
    navController: NavController,
) {
    val state by model.state.collectAsStateLifecycleAware()
    // Null until the content first reports its scroll state; it then takes the Boolean passed to
    // onScrollOffset.
    var toolbarVisible by remember { mutableStateOf<Boolean?>(null) }

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            Column {
                AppToolbar(
                    title = stringResource(R.string.title_library),
                    actions = listOf<@Composable () -> Unit>(
                        {
                            AppAction(
                                R.drawable.ic_tune,
                                highlighted = state.filteredItems.hasFilter,
                                onClick = { navController.navigate("library/filters") },
                            )
                        },
                        {
                            if (state.showCategoryFilter) {
                                AppAction(
                                    R.drawable.ic_label,
                                    highlighted = state.filteredItems.hasCategoryFilter,
                                    onClick = { navController.navigate("library/filters/categories") },
                                )
                            }
                        },
                        { AppAction(R.drawable.ic_search, onClick = { navController.navigate("library/search") }) },
                    ),
                    endActions = listOf<@Composable () -> Unit>(
                        { ToggleLibraryViewWidget(state.view, model) },
                    ),
                )
                if (state.filteredItems.count > 0) {
                    // Copied to a local so the smart cast to Boolean holds inside the check below.
                    val visible = toolbarVisible
                    // the search input is only shown once the content has reported its scroll direction
                    if (visible != null) {
                        // Shown when the content scrolls the toolbar away (false) and kept shown
                        // while a query is typed, so the entered text never disappears.
                        AnimatedVisibility(
                            visible = !visible || state.search.length > 0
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
                                value = state.search,
                                onValueChanged = model::onSearchQueryChanged,
                            )
                        }
                    }
                }
            }
        },
    ) {
        if (state.loadState != LoadState.Loading) {
            // With no item list yet the body stops here, so neither the list nor the empty text is
            // drawn until one arrives.
            val items = state.filteredItems.items ?: return@ScreenScaffold
            ContentWidget(
                modifier = Modifier.fillMaxSize(),
                libraryViewModel = model,
                loadState = state.loadState,
                isFiltered = state.isFiltered,
                items = items,
                libraryView = state.view,
                navController = navController,
                onScrollOffset = { toolbarVisible = it },
                hasAutomaticReprocess = state.hasAutomaticReprocess,
            )
        }
        // Kotlin binds && tighter than ||, so this reads (not Idle and nothing to show) or
        // Loading: the overlay covers a refresh only while the list is empty, and always covers a
        // full load.
        if (state.loadState != LoadState.Idle && state.filteredItems.count == 0 || state.loadState == LoadState.Loading) {
            LoadingIndicator(Modifier.background(MaterialTheme.colors.background))
        }
        when (val dialog = state.dialog) {
            is LibraryDialog.Message -> AppMessageDialog(
                message = resolveText(dialog.message),
                onDismiss = { model.dismissDialog() },
            )

            // The reload prompt appears only when nothing is listed; with items still shown, the
            // failure leaves the dialog state set but draws nothing.
            LibraryDialog.LoadFailed -> if (state.filteredItems.count == 0) {
                ErrorRetryDialog {
                    // Dismissed before reloading so the prompt is gone while the new load runs.
                    model.dismissDialog()
                    model.load(LoadState.Reload)
                }
            }

            null -> {}
            else -> {}
        }
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Each return to the foreground reloads the data and re-checks import/export and
            // download progress, since they may have changed while the screen was stopped.
            Lifecycle.Event.ON_START -> {
                model.refresh()
                model.checkImportExportProgress()
                model.checkDownloadProgress()
                model.setActive(true)
            }

            // Marks the screen inactive while it is not visible; ON_START turns it back on.
            Lifecycle.Event.ON_STOP -> model.setActive(false)
            else -> {}
        }
    }

    val pendingLoad = state.pendingLoad
    // Keyed on the requested load state, so each new request starts exactly one load; Idle means
    // nothing is pending.
    LaunchedEffect(pendingLoad) {
        if (pendingLoad != LoadState.Idle) {
            model.load(pendingLoad)
        }
    }

    val event = state.event
    // Re-runs whenever the event changes; the event is consumed after navigating so returning to
    // this screen does not repeat it.
    LaunchedEffect(event) {
        if (event is LibraryEvent.Navigate) {
            // Pops back to the main route but keeps it on the stack, so the start route opens on
            // top of it.
            navController.navigate(Destination.startRoute) {
                popUpTo(Destination.Main.route) { inclusive = false }
            }
            model.consumeEvent()
        }
    }

    // Notification permission is a runtime permission only from API 33 (TIRAMISU); older versions
    // grant it at install.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        AppPermissions(Manifest.permission.POST_NOTIFICATIONS) { }
    }
    // Collected only to keep the flow observed while the screen is shown; the value is not used
    // here.
    model.importExportProgress.collectAsStateLifecycleAware()
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentWidget(
    modifier: Modifier = Modifier,
    libraryViewModel: LibraryViewModel,
    loadState: LoadState,
    isFiltered: Boolean,
    items: List<LibraryItem>,
    libraryView: LibraryView,
    navController: NavController,
    onScrollOffset: (Boolean) -> Unit,
    hasAutomaticReprocess: Boolean,
) {
    val context = LocalContext.current
    // The indicator spins for any state other than Idle, not only for a pull-to-refresh.
    val pullRefreshState = rememberPullRefreshState(
        loadState != LoadState.Idle,
        { libraryViewModel.load(LoadState.Refresh) },
    )

    // Pulling is enabled only when Idle, so a second refresh cannot start while a load is running.
    Box(
        modifier = modifier.pullRefresh(pullRefreshState, loadState == LoadState.Idle),
    ) {
        // The empty text waits for Idle so it does not flash during a load; its wording depends on
        // whether filters hide the items.
        if (items.isEmpty() && loadState == LoadState.Idle) {
            EmptyText(stringResource(if (isFiltered) R.string.library_filter_empty else R.string.library_empty))
        }

        val showReprocess = { libraryItem: LibraryItem ->
            hasAutomaticReprocess && !libraryItem.isProcessed()
        }
        // Opens the first document; this throws if the item has no documents.
        val openReader = { libraryItem: LibraryItem ->
            navController.navigate(Destination.readerRoute(libraryItem.entry.id, libraryItem.documents.first().id))
        }
        // Does nothing when the item has no downloadable document.
        val startDownload = { libraryItem: LibraryItem ->
            val document = libraryItem.downloadableDocument
            if (document != null) {
                DownloadService.start(context, libraryItem.entry.id, document.id)
            }
        }
        val openEdition = { libraryItem: LibraryItem ->
            navController.navigate(Destination.editionRoute(libraryItem.edition.id))
        }
        val openOptions = { libraryItem: LibraryItem ->
            openItemOptions(navController, libraryItem)
        }
        val reprocess = { libraryItem: LibraryItem ->
            libraryViewModel.requestReprocess(libraryItem)
        }
        val delete = { libraryItem: LibraryItem ->
            libraryViewModel.requestDelete(libraryItem)
        }
        // opens the document directly when there is one, otherwise the detail screen
        val open = { libraryItem: LibraryItem ->
            libraryItem.openableDocument?.let {
                navController.navigate(Destination.documentRoute(libraryItem.entry.id, it.id))
            } ?: openItemDetail(navController, libraryItem)
        }
        val openDetail = { libraryItem: LibraryItem ->
            openItemDetail(navController, libraryItem)
        }

        // Every action lambda is built once here and passed to both layouts, so list and grid
        // behave the same.
        Crossfade(targetState = libraryView, label = "library view") { view ->
            Column {
                when (view) {
                    LibraryView.LIST -> LibraryCompactWidget(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        showReprocess,
                        openReader,
                        startDownload,
                        openEdition,
                        openOptions,
                        reprocess,
                        delete,
                        open,
                        openDetail,
                        { onScrollOffset(it) },
                    )

                    LibraryView.GRID -> LibraryGridWidget(
                        Modifier.weight(1f).fillMaxSize(),
                        items,
                        showReprocess,
                        openReader,
                        startDownload,
                        openEdition,
                        openOptions,
                        reprocess,
                        delete,
                        open,
                        openDetail,
                        { onScrollOffset(it) },
                    )
                }

                // The download bar sits below either layout inside the same Column; the weight(1f)
                // on the layout leaves room for it.
                val downloadState by libraryViewModel.downloadProgress.collectAsStateLifecycleAware()
                val download = downloadState.download
                if (download != null) {
                    DownloadStatusWidget(
                        document = download.first,
                        status = download.second.status,
                        queueSize = downloadState.queueSize,
                        onClick = {
                            navController.navigate("library/downloads")
                        },
                    )
                }
            }
        }

        PullRefreshIndicator(
            loadState != LoadState.Idle,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter),
        )
    }
}

/**
 * Shows the icon for the other layout; tapping it switches to that layout.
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
 * -1 is passed as the edition id when the item has no edition.
 */
private fun openItemDetail(navController: NavController, libraryItem: LibraryItem) {
    navController.navigate(
        Destination.detailRoute(
            libraryItem.entry.id,
            if (libraryItem.hasEdition) libraryItem.edition.id else -1L,
        )
    )
}
