package de.peltetro.lookup.ui.reader

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import de.peltetro.lookup.Screen
import androidx.compose.runtime.DisposableEffect
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.applyIconStyle
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.dialog.AppMessageDialog
import app.api.LibraryError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import markup.Markup
import readermodel.AudioState
import readermodel.BookmarkDialogState
import app.reader2.BookmarkState
import app.reader2.ConcurrentReadingController
import readermodel.ReaderMode
import readermodel.SelectionState
import readermodel.getBookmarkIcon
import readertools.ReaderTools
import readerui.AudioPlayerBar
import readerui.BackToPositionButton
import readerui.BookmarkTextDialog
import readerui.OnboardingDialog
import readerui.PageSelectionDialog
import readerui.ReaderBottomSheetLayout
import readerui.ReaderPanel
import readerui.ReaderTopBar
import readerui.ReadingMenu
import readerui.SelectionPanel
import widgets.AppScaffold
import widgets.RoundedTextLabelWidget
import widgets.panelStyle

@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ReaderScreen(
    modifier: Modifier = Modifier,
    viewModel: ReaderViewModel = viewModel(),
    navController: NavHostController,
) {
    // Anything other than Success renders an empty Box, so no reader effects or dialogs run until
    // the book has loaded.
    val readerState = viewModel.state as? ReaderState.Success
    val menuVisible = remember { MutableTransitionState(true) }
    val scope = rememberCoroutineScope()
    var pendingUri by rememberSaveable { mutableStateOf<String?>(null) }
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // The back stack is popped before onLeave, so leaving happens even when onLeave itself does
    // more.
    val onBack: () -> Unit = {
        navController.popBackStack()
        viewModel.onLeave()
    }

    if (readerState != null) {
        // Each resume refreshes the model, so changes made while the screen was in the background
        // are picked up.
        OnLifecycleEvent { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refresh()
            }
        }
        val selection by viewModel.selection.state.collectAsStateLifecycleAware()

        ReaderBottomSheetLayout(
            sheetState = sheetState,
            onUriSelected = { uri ->
                // Writes the pending export into the document the user picked
                val name = pendingUri
                if (name != null) {
                    viewModel.export(name, uri)
                    // Cleared after use so a second pick in the same sheet session exports
                    // nothing.
                    pendingUri = null
                }
            },
        ) {
            AppScaffold(
                modifier = modifier.pointerInteropFilter {
                    viewModel.onUserInteraction()
                    // Returning false leaves the event unconsumed, so every touch resets the
                    // interaction tracking and still reaches the content below.
                    false
                },
                topBar = {
                    ReaderTopBar(menuVisible, viewModel, onBack, readerState, selection)
                },
            ) { _ ->
                val mode by viewModel.panel.mode.collectAsStateLifecycleAware()
                val currentPage by viewModel.currentPage.collectAsStateLifecycleAware()
                MainContent(
                    model = viewModel,
                    tools = viewModel.tools,
                    navController = navController,
                    readerState = readerState,
                    mode = mode,
                    selection = selection,
                    listState = rememberLazyListState(),
                    currentPage = currentPage,
                    onPageChanged = { viewModel.changePage(it) },
                    onOpenUri = { pendingUri = it },
                    onBack = onBack,
                    onOpenLink = { scope.launch { sheetState.hide() }; viewModel.openLink(it) },
                    menuVisible = menuVisible,
                    scope = scope,
                )
            }

            when (val dialog = viewModel.bookmarks.dialogState) {
                BookmarkDialogState.New -> BookmarkTextDialog(
                    onSave = { viewModel.bookmarks.saveText(it) },
                    onDismiss = { viewModel.bookmarks.dismissDialog() },
                )

                is BookmarkDialogState.Edit -> BookmarkTextDialog(
                    text = dialog.text ?: "",
                    onSave = { viewModel.bookmarks.saveText(it) },
                    onDismiss = { viewModel.bookmarks.dismissDialog() },
                )

                BookmarkDialogState.Hidden -> Unit
            }

            val concurrentState by viewModel.concurrentReading.uiState.collectAsStateLifecycleAware()
            ConcurrentReadingUi(
                state = concurrentState,
                onClose = onBack,
                onRetry = viewModel.concurrentReading::extend,
                onStart = viewModel.concurrentReading::resume,
                onStop = viewModel.concurrentReading::pause,
            )

            // Opening the sheet is driven by pendingUri rather than done inside onOpenUri, so a
            // pending export survives recreation through rememberSaveable and reopens the sheet.
            LaunchedEffect(pendingUri) {
                if (pendingUri != null) {
                    sheetState.show()
                }
            }
            // Any way of hiding the sheet (swipe, back, or hide after a link) drops the pending
            // export, so a later document pick cannot write an old export.
            LaunchedEffect(sheetState.isVisible) {
                if (!sheetState.isVisible) {
                    pendingUri = null
                }
            }

            if (readerState.showOnboarding) {
                OnboardingDialog(
                    { viewModel.dismissOnboarding() },
                    { viewModel.showTutorial() },
                )
            }
        }
    } else {
        // Keeps the caller's modifier so layout size is the same while loading.
        Box(modifier)
    }
}

@Composable
private fun MainContent(
    model: ReaderViewModel,
    tools: ReaderTools,
    navController: NavHostController,
    readerState: ReaderState.Success,
    mode: ReaderMode,
    selection: SelectionState,
    listState: LazyListState,
    currentPage: Int,
    onPageChanged: (Int) -> Unit,
    onOpenUri: (String) -> Unit,
    onBack: () -> Unit,
    onOpenLink: (String) -> Unit,
    menuVisible: MutableTransitionState<Boolean>,
    scope: CoroutineScope,
) {
    // Keeps the panel mode in sync with the markup that is currently selected
    LaunchedEffect(tools.selectedMarkup) {
        val markup = tools.selectedMarkup
        // A deselected note closes its detail panel; a deselected highlight leaves the panel as it
        // is.
        if (markup == null && mode is ReaderMode.NoteDetail) {
            model.panel.show(ReaderMode.Closed)
        } else if (markup is Markup.Note) {
            if (mode is ReaderMode.NoteDetail) {
                // An open detail panel of the same kind keeps its other state and only swaps in
                // the new markup.
                model.panel.show(mode.copy(markup = markup))
            } else {
                model.panel.show(ReaderMode.NoteDetail(markup))
            }
        } else if (markup is Markup.Highlight) {
            if (mode is ReaderMode.HighlightDetail) {
                model.panel.show(mode.copy(markup = markup))
            } else {
                model.panel.show(ReaderMode.HighlightDetail(markup))
            }
        }
    }

    val pageRequest by model.pageRequest.collectAsStateLifecycleAware()
    val showReturnButton by model.showReturnButton.collectAsStateLifecycleAware()

    // Requests for the open document only change the page; any other book or document gets a new
    // reader route, with launchSingleTop avoiding a stacked duplicate of the top entry.
    LaunchedEffect(pageRequest) {
        val request = pageRequest
        if (request != null) {
            if (request.bookId == model.bookId && request.documentId == model.documentId) {
                onPageChanged(request.page)
            } else {
                navController.navigate(Screen.readerRoute(request.bookId, request.documentId, request.page)) {
                    launchSingleTop = true
                }
            }
            // Consumed after handling, whichever branch ran, so the same request is not replayed
            // when this effect restarts.
            model.consumePageRequest()
        }
    }

    Box {
        Column {
            var controlsVisible by remember { mutableStateOf(true) }
            var pagerEnabled by remember { mutableStateOf(true) }
            val bookmarkState by model.bookmarks.bookmarkState.collectAsStateLifecycleAware(null)
            var menuExpanded by remember { mutableStateOf(false) }
            var pageNotAvailable by remember { mutableStateOf(false) }
            // The page overlay needs the menu both shown and settled on shown; while it animates
            // in or out, currentState and targetState differ and the overlay stays hidden.
            val showPageOverlay = mode == ReaderMode.Reading && menuVisible.currentState && menuVisible.targetState

            Box(
                modifier = Modifier
                    .weight(1f)
                    .clipToBounds(),
            ) {
                ReaderContent(
                    Modifier.fillMaxSize(),
                    navController,
                    model,
                    listState,
                    mode,
                    selection,
                    controlsVisible,
                    currentPage,
                    showPageOverlay,
                    { controlsVisible = it },
                    onOpenUri,
                    onPageChanged,
                    onBack,
                    { pagerEnabled = it },
                    { model.links.open(it) },
                    { page ->
                        if (page >= 0 && page < readerState.pageCount) {
                            onPageChanged(page)
                        } else {
                            pageNotAvailable = true
                        }
                    },
                    onOpenLink,
                )

                // The bookmark icon shows only when the menu is fully hidden, the mirror of the
                // overlay rule, so the two never appear at once.
                if (bookmarkState in listOf(BookmarkState.EMPTY, BookmarkState.TEXT) &&
                    !menuVisible.currentState && !menuVisible.targetState
                ) {
                    // The cast only strips nullability: the listOf check above has already
                    // excluded null.
                    BookmarkIndicator(bookmarkState as BookmarkState)
                }

                // isIdle keeps the page label away during the menu animation, and an active text
                // selection hides it because the selection panel takes over.
                if (mode == ReaderMode.Reading && menuVisible.isIdle && menuVisible.currentState && !selection.isSelecting) {
                    PageNavigationLabel(
                        currentPage = currentPage,
                        pageCount = readerState.pageCount,
                        onPageSelected = { page ->
                            if (currentPage != page) {
                                onPageChanged(page)
                                // Scrolls to the page captured by this composition, not the newly
                                // selected one: onPageChanged only updates state, so currentPage
                                // here still holds the old value until recomposition.
                                scope.launch { listState.scrollToItem(currentPage) }
                                controlsVisible = true
                            }
                        },
                        enabled = readerState.book.isUnlocked || !readerState.book.isPreview,
                    )
                }

                if (showReturnButton) {
                    BackToPositionButton(
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(horizontal = spaces(3), vertical = spaces(1)),
                        onClick = { model.returnToPreviousPosition() },
                    )
                }
            }

            if (pageNotAvailable) {
                AppInfoDialog(
                    message = stringResource(R.string.reader_page_not_available),
                    onConfirm = { pageNotAvailable = false },
                )
            }

            AnimatedVisibility(
                visibleState = menuVisible,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .panelStyle(),
                ) {
                    // In search results the count is shown only when there are hits; with no hits
                    // it is null, and other panels never report a count.
                    val (hasContent, resultCount) = if (mode is ReaderMode.Results) {
                        val results = tools.search.state.results
                        if (results.isNotEmpty()) {
                            true to results.size
                        } else {
                            false to null
                        }
                    } else {
                        val markups by tools.markups.items.collectAsStateLifecycleAware()
                        markups.isNotEmpty() to null
                    }

                    if (selection.isSelecting) {
                        // Keyed on the anchor so the list scrolls to the anchor's page once per
                        // new anchor, not on each recomposition.
                        LaunchedEffect(selection.anchor) {
                            listState.scrollToItem(model.pageOf(selection.anchor))
                        }
                        // Keyed on the item count, so the model is updated when items are added or
                        // removed but not when the selection changes at the same size.
                        LaunchedEffect(selection.selectedItems.size) {
                            model.selection.update(selection)
                        }
                        SelectionPanel(
                            selection = selection,
                            onShare = { model.shareSelection(navController, currentPage) },
                            onCopy = model.selection::copy,
                            onClear = model.selection::clear,
                            onHighlight = { model.highlightSelection(currentPage) },
                        )
                    } else if (mode == ReaderMode.Reading) {
                        ReadingMenu(
                            bookmarkState,
                            menuExpanded,
                            readerState.isBookmarkable,
                            { model.openContents(navController, currentPage) },
                            { model.showNotes(tools) },
                            { model.showHighlights(tools) },
                            { model.openSearch(tools, navController, currentPage) },
                            readerState.book.hasAudio,
                            { model.openBookDetails(navController) },
                            { model.sharePage(tools, navController, currentPage) },
                            {
                                model.bookmarks.toggle(tools, bookmarkState)
                                // Picking an entry from the expanded menu collapses it; the toggle
                                // entry below is the only one that leaves it open.
                                menuExpanded = false
                            },
                            { model.startAudio(tools) },
                            { menuExpanded = !menuExpanded },
                            {
                                menuExpanded = false
                                model.increaseFontSize()
                            },
                            {
                                menuExpanded = false
                                model.decreaseFontSize()
                            },
                            {
                                menuExpanded = false
                                model.openSettings()
                            },
                        )
                    } else {
                        val panelState by model.panel.state.collectAsStateLifecycleAware()
                        ReaderPanel(
                            mode = mode,
                            panelState = panelState,
                            onMarkupOpen = { model.openMarkup(tools) },
                            onClose = { model.closePanel() },
                            onNavigateBack = { model.navigateBack() },
                            onShowContents = model.panel::showContents,
                            onContentsEntry = { model.openContentsEntry() },
                            onShowNotes = model.panel::showNotes,
                            onNotesEntry = { model.openNotesEntry() },
                            onShowHighlights = model.panel::showHighlights,
                            onRefresh = { model.refreshPanel(panelState) },
                            onLinkBack = { model.followLinkBack(tools) },
                            pagerEnabled = !pagerEnabled,
                            onLinkForward = { model.followLinkForward(tools) },
                            canGoBack = model.links.canGoBack,
                            onLinkClose = { model.closeLink(tools) },
                            canGoForward = model.links.canGoForward,
                            onNoteEdit = { model.editNote(mode) },
                            onNoteSave = tools.notes::save,
                            onNoteDelete = { model.deleteNote(mode) },
                            onNoteCancel = tools.notes::cancel,
                            onNoteShare = { model.shareNote(mode) },
                            onNoteClear = tools.notes::clear,
                            onNoteOpen = { model.openNote(tools) },
                            onNoteNavigate = { model.navigateToNote(mode, tools) },
                            onNotesExport = { model.exportNotes() },
                            onHighlightEdit = { model.editHighlight(mode) },
                            onHighlightColor = tools.highlights::changeColor,
                            onHighlightDelete = { model.deleteHighlight(mode) },
                            onHighlightSave = tools.highlights::save,
                            onHighlightShare = { model.shareHighlight(mode) },
                            onHighlightCancel = tools.highlights::cancel,
                            onHighlightCopy = { model.copyHighlight(mode) },
                            onHighlightClear = tools.highlights::clear,
                            onHighlightNavigate = { model.navigateToHighlight(mode) },
                            onHighlightSelect = tools.highlights::select,
                            onHighlightOpen = { model.openHighlight(mode) },
                            onSearch = { model.search(tools) },
                            onSearchClear = { model.clearSearch() },
                            onSearchClose = { model.closeSearch() },
                            filterActive = !tools.filters.state.isDefault,
                            onFilterReset = tools.filters::reset,
                            onFilterApply = { tools.applyFilter(mode) },
                            resultCount = resultCount,
                            hasContent = hasContent,
                        )
                    }
                }
            }
        }

        val audioState = model.audio.state
        if (audioState is AudioState.Active) {
            val topAppBarHeight = dimensionResource(R.dimen.topappbar_height)
            AudioPlayerBar(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = spaces(3), bottom = topAppBarHeight + spaces(3)),
                audioState.playback,
                model.audio::playPause,
                model.audio::stop,
                model.audio::close,
            )
            // Registered only while audio is active, so leaving the active state or the screen
            // closes the player.
            DisposableEffect(Unit) {
                onDispose { model.audio.close() }
            }
        }
    }
}

@Composable
private fun BoxScope.PageNavigationLabel(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    enabled: Boolean,
) {
    var labelExpanded by remember { mutableStateOf(false) }

    RoundedTextLabelWidget(
        text = stringResource(R.string.reader_position_page_label, currentPage + 1, pageCount),
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(dimensionResource(R.dimen.space_x2)),
        onClick = if (enabled) {
            {
                // Only the expanded flag is set here; a real page choice comes back through
                // onPageSelected.
                labelExpanded = true
            }
        } else {
            null
        },
    )

    if (labelExpanded) {
        PageSelectionDialog(
            pageCount,
            { labelExpanded = false },
            onPageSelected,
        )
    }
}

@Composable
private fun BoxScope.BookmarkIndicator(
    state: BookmarkState,
) {
    Box(
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(horizontal = dimensionResource(R.dimen.space_x3))
            .height(dimensionResource(R.dimen.topappbar_height))
            .padding(dimensionResource(R.dimen.space_x2)),
    ) {
        Icon(
            painter = painterResource(getBookmarkIcon(state)),
            contentDescription = null,
            modifier = Modifier
                .size(dimensionResource(R.dimen.common_icon_size))
                .applyIconStyle()
                .align(Alignment.Center),
            tint = MaterialTheme.colors.secondary,
        )
    }
}

@Composable
private fun ConcurrentReadingUi(
    state: ConcurrentReadingController.ConcurrentUiState,
    onClose: () -> Unit,
    onRetry: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    // Every dialog here is non-cancelable, so the user must answer; the only way out is closing
    // the reader or extending.
    when (state) {
        ConcurrentReadingController.ConcurrentUiState.TimedOut -> AppInfoDialog(
            message = stringResource(R.string.concurrent_reading_time_out_message),
            dismissible = false,
            onConfirm = onClose,
        )

        is ConcurrentReadingController.ConcurrentUiState.Expiring -> AppMessageDialog(
            title = stringResource(R.string.concurrent_reading_countdown_alert_title),
            message = stringResource(R.string.concurrent_reading_countdown_alert_message, state.secondsLeft),
            confirmText = stringResource(R.string.common_yes),
            onConfirm = onRetry,
            cancelable = false,
            dismissText = stringResource(R.string.common_no),
            onDismiss = onClose,
            onDismissRequest = {},
        )

        is ConcurrentReadingController.ConcurrentUiState.FailedToExtend -> AppErrorDialog(
            message = if (state.error == LibraryError.NoInternetConnection) {
                stringResource(R.string.concurrent_reading_offline_message)
            } else {
                readableError(state.error)
            },
            dismissible = false,
            onConfirm = onClose,
        )

        ConcurrentReadingController.ConcurrentUiState.Hidden -> Unit
    }
    // The concurrent session is resumed on start and paused on stop, so background time is not
    // counted as reading.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }
}
