/*
 * Shows a loaded document in the reader and wires every reader control to the view model.
 * ReaderScreen renders nothing but an empty box until the load state is DocumentLoaded. Once
 * loaded, it wraps a scaffold in an image-picking bottom sheet and adds the bookmark and
 * concurrent-reading dialogs. MainContent holds the pager, its overlays, the reading menu or
 * search bar and the audio pane. Page turns from the pager, search hits, view-model page requests
 * and pages handed back through the saved state all go through onPageChanged, which updates the
 * saved current page and the view model together. The top bar and the menu share one menuVisible
 * transition state.
 */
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
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Scaffold
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.reader.content.ContentTab
import androidx.compose.runtime.DisposableEffect
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.selectedIconBackground
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.dialog.AppErrorDialog
import app.dialog.AppInfoDialog
import app.dialog.AppMessageDialog
import app.api.ApplicationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.reader2.DialogState
import app.reader2.EditMode
import app.reader2.BookmarkState
import app.reader2.ConcurrentReadingController
import app.reader2.PlaybackState
import app.reader2.SearchResultsState
import app.reader2.getBookmarkIcon
import app.reader.widget.AddImageModalBottomSheet
import app.reader.widget.AnnotationCreationAlertForUnauthorizedUser
import app.reader.widget.AudioPane
import app.reader.widget.BookmarkTextPopup
import app.reader.widget.PageNavigationPopup
import app.reader.widget.ReaderBackButton
import app.reader.widget.SearchResultsNavigationBar
import readerui.ReadingMenu
import ui.common.ThemedRoundedTextLabelWidget
import ui.common.TopAppBar

@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ReaderScreen(
    modifier: Modifier = Modifier,
    viewModel: ReaderViewModel = hiltViewModel(),
    navController: NavHostController,
) {
    // The safe cast yields null for every load state other than DocumentLoaded, which selects the
    // empty Box branch below.
    val readerState = viewModel.documentLoadState as? DocumentLoadState.DocumentLoaded
    // Starts at true, so the top bar and menu are shown on entry. The same instance drives both
    // the top bar's AnimatedVisibility and the menu and overlays in MainContent, so they appear
    // and hide together.
    val menuVisible = remember { MutableTransitionState(true) }
    val scope = rememberCoroutineScope()
    // Holds the value that ReaderContent passes to onOpenUri, and it outlives configuration
    // changes. A non-null value opens the sheet, and the value is used as the first argument of
    // addImageAttachment.
    var pendingUri by rememberSaveable { mutableStateOf<String?>(null) }
    // With skipHalfExpanded, the sheet moves only between hidden and fully expanded.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // Pops this screen first and then ends the reading statistics. The top bar, the reader content
    // and the concurrent-reading dialogs all share this callback.
    val onBack: () -> Unit = {
        navController.popBackStack()
        viewModel.statisticsController.stopReading()
    }

    if (readerState != null) {
        // Every resume re-runs the media library check, so coming back from another screen or app
        // refreshes the state read later as readerState.mediaLibraryExists.
        OnLifecycleEvent { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.checkMediaLibraryExists()
            }
        }
        // Collected here once and passed down, so MainContent and its children read the same
        // search snapshot.
        val searchState by viewModel.searchResultsController.uiState.collectAsStateLifecycleAware()

        // The sheet wraps the whole scaffold, so it opens over the reader rather than inside the
        // page area.
        AddImageModalBottomSheet(
            sheetState = sheetState,
            onAddImage = { uri ->
                // Attaches the picked image to the annotation that asked for it
                val name = pendingUri
                if (name != null) {
                    // Nothing happens if no target is pending. The target is cleared after one
                    // image, so a second pick can't attach to the same one.
                    viewModel.addImageAttachment(name, uri)
                    pendingUri = null
                }
            },
        ) {
            Scaffold(
                modifier = modifier.pointerInteropFilter {
                    // Every touch anywhere on the reader counts as activity for the
                    // concurrent-reading session. Returning false leaves the event unconsumed, so
                    // the pager and page content still receive it.
                    viewModel.concurrentReadingController.markActive()
                    false
                },
                topBar = {
                    AnimatedVisibility(menuVisible) { TopAppBar(title = readerState.document.title, onNavigationClick = onBack) }
                },
            ) { _ ->
                var currentPage by rememberSaveable { mutableStateOf(readerState.initPage) }
                // The pager starts at readerState.initPage and reads pageCount lazily. onOpenLink
                // hides the sheet in a coroutine and then opens the content screen on its Media
                // tab, passing the link as the last route argument.
                MainContent(
                    model = viewModel,
                    navController = navController,
                    readerState = readerState,
                    searchState = searchState,
                    listState = rememberPagerState(readerState.initPage) { readerState.pageCount },
                    currentPage = currentPage,
                    onPageChanged = { currentPage = it; viewModel.changePage(it) },
                    onOpenUri = { pendingUri = it },
                    onBack = onBack,
                    onOpenLink = {
                        scope.launch { sheetState.hide() }
                        navController.navigate(MainTab.readerContent(viewModel.documentId, viewModel.versionId, currentPage,
                            ContentTab.Media.ordinal, readerState.mediaLibraryExists, true, it))
                    },
                    menuVisible = menuVisible,
                    scope = scope,
                )
            }

            val bookmarks = viewModel.bookmarkController
            // Hidden shows the popup for a new bookmark, and Edit shows it prefilled, falling back
            // to empty text when initialText is null. Both save paths call dismissDialog after
            // writing. Closed shows nothing.
            when (val dialog = bookmarks.dialogState) {
                DialogState.Hidden -> BookmarkTextPopup(
                    onSaveClick = { bookmarks.addBookmark(it); bookmarks.dismissDialog() },
                    onCancelClick = { bookmarks.dismissDialog() },
                )

                is DialogState.Edit -> BookmarkTextPopup(
                    text = dialog.initialText ?: "",
                    onSaveClick = { bookmarks.updateBookmark(it); bookmarks.dismissDialog() },
                    onCancelClick = { bookmarks.dismissDialog() },
                )

                DialogState.Closed -> Unit
            }

            val concurrentState by viewModel.concurrentReadingController.uiState.collectAsStateLifecycleAware()
            // Retry asks for an extension of the reading session. Closing leaves the reader
            // through the same onBack path as the top bar.
            ConcurrentReadingUi(
                state = concurrentState,
                onClose = onBack,
                onRetry = viewModel.concurrentReadingController::launchConcurrentReadingRequest,
                onStart = viewModel.concurrentReadingController::onReadingStarted,
                onStop = viewModel.concurrentReadingController::onReadingStopped,
            )

            // The effect restarts each time pendingUri changes and opens the sheet for a new
            // target. Setting the value back to null does not hide the sheet from here.
            LaunchedEffect(pendingUri) {
                if (pendingUri != null) {
                    sheetState.show()
                }
            }
            // When the sheet becomes hidden by any route (a swipe, a tap outside it, or
            // onOpenLink's hide), the pending target is dropped, so a later pick can't attach to
            // it.
            LaunchedEffect(sheetState.isVisible) {
                if (!sheetState.isVisible) {
                    pendingUri = null
                }
            }

            // The alert reports which of its two actions was chosen as true or false, and the view
            // model then closes it.
            if (readerState.showAnnotationCreationAlertForUnauthorizedUser) {
                AnnotationCreationAlertForUnauthorizedUser(
                    { viewModel.closeAnnotationCreationAlertForUnauthorizedUser(true) },
                    { viewModel.closeAnnotationCreationAlertForUnauthorizedUser(false) },
                )
            }
        }
    } else {
        // Keeps the caller's modifier in place while no document is loaded.
        Box(modifier)
    }
}

@Composable
private fun MainContent(
    model: ReaderViewModel,
    navController: NavHostController,
    readerState: DocumentLoadState.DocumentLoaded,
    searchState: SearchResultsState,
    listState: PagerState,
    currentPage: Int,
    onPageChanged: (Int) -> Unit,
    onOpenUri: (String) -> Unit,
    onBack: () -> Unit,
    onOpenLink: (String) -> Unit,
    menuVisible: MutableTransitionState<Boolean>,
    scope: CoroutineScope,
) {
    // The view model's last-position request, or null when there is none to act on.
    val pageRequest by model.lastPosition.collectAsStateLifecycleAware()
    // Shows the return button while the view model reports a non-empty page list.
    val showReturnButton by model.pagesNonEmpty.collectAsStateLifecycleAware()

    LaunchedEffect(pageRequest) {
        val request = pageRequest
        if (request != null) {
            // A request for the same document and version turns the page in place. Any other
            // document or version opens a new reader route. launchSingleTop avoids stacking a
            // second copy when that route is already on top. In both cases the selection is
            // cleared afterwards.
            if (request.documentId == model.documentId && request.versionId == model.versionId) {
                onPageChanged(request.page)
            } else {
                navController.navigate(MainTab.readerPosition(request.documentId, request.versionId, request.page)) {
                    launchSingleTop = true
                }
            }
            model.clearSelection()
        }
    }
    // A search hit picked in the results bar turns to its page once.
    LaunchedEffect(searchState.navigationEvent) {
        // A null event leaves the effect without action. Clearing the event after the page turn
        // keeps one pick from turning the page again.
        val event = searchState.navigationEvent ?: return@LaunchedEffect
        onPageChanged(event.pageIndex)
        model.searchResultsController.clearNavigationEvent()
    }

    Box {
        Column {
            var controlsVisible by remember { mutableStateOf(true) }
            var pagerEnabled by remember { mutableStateOf(true) }
            val bookmarkState by model.bookmarkController.bookmarkState.collectAsStateLifecycleAware(null)
            var menuExpanded by remember { mutableStateOf(false) }
            var pageNotAvailable by remember { mutableStateOf(false) }
            // True only when the menu is shown and not on its way out, e.g. false during the hide
            // animation, where targetState is already false.
            val showPageOverlay = menuVisible.currentState && menuVisible.targetState

            Box(
                modifier = Modifier
                    .weight(1f)
                    .clipToBounds(),
            ) {
                // The page-jump callback checks the range before turning. With pageCount 120, page
                // 119 turns the page, while 120 or -1 sets pageNotAvailable and shows the info
                // dialog below.
                ReaderContent(
                    Modifier.fillMaxSize(),
                    navController,
                    model,
                    listState,
                    searchState,
                    currentPage,
                    menuVisible,
                    onOpenUri,
                    onPageChanged,
                    { pagerEnabled = it },
                    { page ->
                        if (page >= 0 && page < readerState.pageCount) {
                            onPageChanged(page)
                        } else {
                            pageNotAvailable = true
                        }
                    },
                    onOpenLink,
                )
                // A page that another screen hands back into this entry's saved state (the content
                // screen's table of contents, overview, bookmarks, annotations) turns the pager to
                // it once; started after the pager's own effects, so their first scroll doesn't undo it.
                val entry = remember { navController.currentBackStackEntry!! }
                // The key's initial value is null, which means nothing has been handed back yet.
                val handedBackPage by remember(entry) { entry.savedStateHandle.getStateFlow<Int?>("currentPage", null) }.collectAsState()
                LaunchedEffect(handedBackPage) {
                    // the route's own -1 means "the last page read", which the view model opened at
                    val page = handedBackPage?.takeIf { it >= 0 } ?: return@LaunchedEffect
                    // The pager is scrolled directly instead of through onPageChanged.
                    listState.scrollToPage(page)
                    // Resetting the key to null lets the same page, handed back again later, emit
                    // a new value and restart the effect.
                    entry.savedStateHandle["currentPage"] = null
                }

                // The indicator shows only for EMPTY or TEXT bookmarks and only while the menu is
                // fully hidden, with neither its current nor its target state visible. Inside the
                // page area it stands in for the menu's bookmark button.
                if (bookmarkState in listOf(BookmarkState.EMPTY, BookmarkState.TEXT) &&
                    !menuVisible.currentState && !menuVisible.targetState
                ) {
                    // The membership test doesn't smart-cast the nullable state, so the cast is
                    // needed. It can't fail, because null is in neither listed value.
                    BookmarkIndicator(bookmarkState as BookmarkState)
                }

                // isIdle keeps the label away during the menu's enter and exit animations.
                if (menuVisible.isIdle && menuVisible.currentState && showPageOverlay) {
                    PageNavigationLabel(
                        currentPage = currentPage,
                        pageCount = readerState.pageCount,
                        onPageSelected = { page ->
                            if (currentPage != page) {
                                onPageChanged(page)
                                scope.launch { listState.scrollToPage(page) }
                                controlsVisible = true
                            }
                        },
                        enabled = readerState.version.own || !readerState.version.trial,
                    )
                }

                // While annotating, the drawing tools work on the current page; the bar lies over
                // the page's foot, so choosing a tool doesn't move the page under the finger
                if (model.annotationController.mode != EditMode.IdleMode) {
                    // The page model is built for the current page only, using its own links, or
                    // an empty list when the page has none, together with the document's
                    // annotations.
                    DrawingToolsBar(
                        Modifier.align(Alignment.BottomCenter),
                        model,
                        pdfPageViewModel(
                            readerState.document, readerState.version, readerState.versionData, currentPage,
                            readerState.links[currentPage] ?: emptyList(), readerState.annotations,
                        ),
                    )
                }

                if (showReturnButton) {
                    // Tapping the button calls deselectAll on the view model.
                    ReaderBackButton(
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(horizontal = spaces(3), vertical = spaces(1)),
                        onClick = { model.deselectAll() },
                    )
                }
            }

            if (pageNotAvailable) {
                AppInfoDialog(
                    message = stringResource(R.string.reader_page_not_available),
                    onDismiss = { pageNotAvailable = false },
                )
            }

            // The menu grows from and shrinks toward its top edge, driven by the same transition
            // state as the top bar.
            AnimatedVisibility(
                visibleState = menuVisible,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top),
            ) {
                Box(modifier = Modifier.fillMaxWidth()) {
                    // While search is enabled, the results bar replaces the reading menu. Its
                    // search button reopens the search screen with a trailing true flag, unlike
                    // the menu's plain search entry.
                    if (searchState.isEnabled) {
                        SearchResultsNavigationBar(
                            searchResultsState = searchState,
                            onSearchClick = {
                                navController.navigate(MainTab.readerSearch(model.documentId, model.versionId, currentPage, true))
                            },
                            onPrevClick = model.searchResultsController::selectPrevious,
                            onNextClick = model.searchResultsController::selectNext,
                            onCrossClick = { model.searchResultsController.consumeSearchNavigation() },
                        )
                    } else {
                        ReadingMenu(
                            bookmarkState,
                            menuExpanded,
                            readerState.showAnnotations,
                            {
                                // reopens on the tab the content screen handed back when it was left
                                val tabIndex = navController.currentBackStackEntry?.savedStateHandle?.get<Int>("tabIndex") ?: 0
                                navController.navigate(MainTab.readerContent(model.documentId, model.versionId, currentPage, tabIndex, readerState.mediaLibraryExists))
                            },
                            { model.toggleAnnotations() },
                            { model.annotationController.toggleGraphicAnnotationsMode() },
                            { navController.navigate(MainTab.readerSearch(model.documentId, model.versionId, currentPage)) },
                            { navController.navigate(MainTab.readerPageShare(model.documentId, model.versionId, currentPage)) },
                            {
                                // The single bookmark button works by state: with no bookmark it
                                // adds one with empty text, an EMPTY bookmark opens the text
                                // dialog, and a TEXT bookmark expands the bookmark menu. A null
                                // state, before the flow emits, does nothing.
                                when (bookmarkState) {
                                    BookmarkState.NO_BOOKMARK -> model.bookmarkController.addBookmark("")
                                    BookmarkState.EMPTY -> model.bookmarkController.displayBookmarkTextDialog()
                                    BookmarkState.TEXT -> menuExpanded = true
                                    else -> Unit
                                }
                            },
                            { menuExpanded = false },
                            {
                                // Each bookmark menu action collapses the menu before acting on
                                // the bookmark.
                                menuExpanded = false
                                model.bookmarkController.displayBookmarkTextDialog()
                            },
                            {
                                menuExpanded = false
                                // Passes null as the bookmark text.
                                model.bookmarkController.updateBookmark(null)
                            },
                            {
                                menuExpanded = false
                                model.bookmarkController.deleteBookmark()
                            },
                        )
                    }
                }
            }
        }

        // The player state is read on every recomposition, and the pane exists only while playback
        // is Active.
        val audioState = model.audioPlayer.getState()
        if (audioState is PlaybackState.Active) {
            // The pane is lifted by one top-app-bar height plus spacing above the bottom-end
            // corner of the whole screen.
            val topAppBarHeight = dimensionResource(R.dimen.topappbar_height)
            AudioPane(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = spaces(3), bottom = topAppBarHeight + spaces(3)),
                audioState.isInProgress,
                model.audioPlayer::togglePlayPause,
                model.audioPlayer::rewind,
                model.audioPlayer::stop,
            )
            // The effect is entered when the pane appears. Its onDispose stops the player when the
            // pane leaves composition, whether the state stops being Active or the screen itself
            // goes away.
            DisposableEffect(Unit) {
                onDispose { model.audioPlayer.stop() }
            }
        }
    }
}

/**
 * Shows the one-based page number, e.g. zero-based index 4 of 120 pages is labelled with 5 and
 * 120. A click opens the page-picker popup, and only when enabled is the label clickable at all.
 * The popup's close callback resets labelExpanded, and a chosen page goes straight to
 * onPageSelected.
 */
@Composable
private fun BoxScope.PageNavigationLabel(
    currentPage: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    enabled: Boolean,
) {
    var labelExpanded by remember { mutableStateOf(false) }

    ThemedRoundedTextLabelWidget(
        label = stringResource(R.string.reader_position_page_label, currentPage + 1, pageCount),
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(dimensionResource(R.dimen.space_x2)),
        onClick = if (enabled) {
            {
                labelExpanded = true
            }
        } else {
            null
        },
    )

    if (labelExpanded) {
        PageNavigationPopup(
            pageCount,
            { labelExpanded = false },
            onPageSelected,
        )
    }
}

/**
 * Draws the bookmark icon for the given state in the bottom-end corner, inside a box one
 * top-app-bar tall, tinted with the theme's secondary colour.
 */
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
                .selectedIconBackground()
                .align(Alignment.Center),
            tint = MaterialTheme.colors.secondary,
        )
    }
}

/**
 * Turns the concurrent-reading state into a blocking dialog. Hidden shows the time-out message and
 * closes the reader on confirm. Expiring shows the seconds left: yes retries the extension and no
 * closes the reader. FailedToExtend shows an offline message for NoInternetConnection and the
 * error's readable text otherwise, then closes on confirm. Every dialog is non-dismissible with an
 * empty onDismiss, so one of its buttons must be used, and Idle shows nothing. The lifecycle
 * observer reports ON_START and ON_STOP to the controller as reading started and stopped.
 */
@Composable
private fun ConcurrentReadingUi(
    state: ConcurrentReadingController.ConcurrentUiState,
    onClose: () -> Unit,
    onRetry: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    when (state) {
        ConcurrentReadingController.ConcurrentUiState.Hidden -> AppInfoDialog(
            message = stringResource(R.string.concurrent_reading_time_out_message),
            dismissible = false,
            onConfirm = onClose,
            onDismiss = {},
        )

        is ConcurrentReadingController.ConcurrentUiState.Expiring -> AppMessageDialog(
            title = stringResource(R.string.concurrent_reading_countdown_alert_title),
            message = stringResource(R.string.concurrent_reading_countdown_alert_message, state.secondsLeft),
            confirmText = stringResource(R.string.common_yes),
            onConfirm = onRetry,
            dismissible = false,
            dismissText = stringResource(R.string.common_no),
            onDismissAction = onClose,
            onDismiss = {},
        )

        is ConcurrentReadingController.ConcurrentUiState.FailedToExtend -> AppErrorDialog(
            message = if (state.error == ApplicationError.NoInternetConnection) {
                stringResource(R.string.concurrent_reading_offline_message)
            } else {
                state.error.readableError()
            },
            dismissible = false,
            onConfirm = onClose,
            onDismiss = {},
        )

        ConcurrentReadingController.ConcurrentUiState.Idle -> Unit
    }
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }
    }
}
