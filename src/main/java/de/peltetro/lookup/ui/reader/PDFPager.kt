/*
 * Shows a loaded document as a horizontal pager, where each pager slot renders one page through
 * its own page view model. PDFPager works out whether swiping is allowed from local edit, zoom,
 * options and gesture flags plus the search state, and reports every change to the caller. Pages
 * change those flags only while their page id matches the id last recorded for the current pager
 * page. PageReadingTracker feeds reading statistics from the lifecycle.
 */
package de.peltetro.lookup.ui.reader

import android.app.Activity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import dagger.hilt.android.EntryPointAccessors
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.LinkInfo2
import app.annotation.PageInfo
import app.reader.pdf.DrawingState
import app.reader2.EditMode
import app.reader2.ReadingStatisticsController
import app.reader2.SearchResultsState
import kotlinx.coroutines.flow.distinctUntilChanged
import app.reader.page.PdfViewModel
import app.reader.page.pdfPage

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PDFPager(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: ReaderViewModel,
    state: PagerState,
    gaState: EditMode,
    searchResultsState: SearchResultsState,
    userScrollEnabled: Boolean,
    initPage: Int,
    annotationsEnabled: Boolean,
    onPagerScrollEnabledChanged: (Boolean) -> Unit,
    onAddImage: (String) -> Unit,
    onPageChanged: (Int?) -> Unit,
    onTap: () -> Unit,
    onDrawingIsEmptyStateChanged: (Boolean) -> Unit,
    onDrawingLineAdded: (DrawingState) -> Unit,
    onScrollToPage: (Int) -> Unit,
    onMediaLibraryUriClicked: (String) -> Unit
) {
    val documentState = viewModel.documentLoadState
    // The cast throws unless the state is DocumentLoaded, so this composable may only be
    // shown once the document has loaded.
    val documentLoaded = documentState as DocumentLoadState.DocumentLoaded

    // These three flags are written only by the page callbacks below, and each of them blocks
    // swiping while true.
    var isZooming by remember { mutableStateOf(false) }
    var showOptions by remember { mutableStateOf(false) }
    var isGestureActive by remember { mutableStateOf(false) }

    val documentVersionData = documentLoaded.version

    // Holds the page id (not the index) of the current pager page, so the page callbacks can tell
    // whether they belong to the page being read.
    val prevPageId = remember {
        mutableLongStateOf(documentVersionData.pages[state.currentPage].id)
    }

    // Starts as a copy of gaState, and the effect further down keeps it in step when gaState
    // changes.
    var innerEditMode by remember {
        mutableStateOf(gaState)
    }

    // Swiping is allowed only in IdleMode with no options, zoom, gesture or active search. For
    // example, a page reporting zoom as true makes this false until it reports false again.
    val scrollEnabled = innerEditMode == EditMode.IdleMode &&
            !showOptions &&
            !isZooming &&
            !isGestureActive &&
            !searchResultsState.isEnabled

    // Runs on first composition and again each time the value flips, so the caller always learns
    // the current gating.
    LaunchedEffect(key1 = scrollEnabled) {
        onPagerScrollEnabledChanged(scrollEnabled)
    }

    // Handle page change events
    LaunchedEffect(key1 = state) {
        // snapshotFlow re-reads currentPage whenever it changes, and distinctUntilChanged drops
        // repeated indices, so each new page is reported once.
        snapshotFlow { state.currentPage }
            .distinctUntilChanged()
            .collect {
                onPageChanged(it)
                // Recording the new id here makes callbacks from other pages that the pager still
                // has composed be ignored from now on.
                prevPageId.longValue = documentVersionData.pages[state.currentPage].id
            }
    }

    // Jump to the initial page
    LaunchedEffect(initPage) {
        // Jumps without animation, and again whenever initPage changes.
        state.scrollToPage(initPage)
    }
    LaunchedEffect(gaState) {
        innerEditMode = gaState
    }
    PageReadingTracker(viewModel.statisticsController, initPage)

    HorizontalPager(state = state, modifier = modifier, userScrollEnabled = userScrollEnabled) { id ->
        val pageInfo = documentVersionData.pages[id].id
        // Pages with no entry in the links map get an empty list.
        val links = documentLoaded.links[id] ?: emptyList()
        val pageViewModel = pdfPageViewModel(
            document = documentLoaded.document,
            documentVersion = documentLoaded.version,
            documentVersionData = documentLoaded.versionData,
            index = id,
            links = links,
            totalPageInfo = documentLoaded.annotations
        )
        // Page state callbacks only apply while this page is the current one
        pdfPage(
            Modifier.Companion.fillMaxSize(),
            navController,
            pageViewModel,
            viewModel,
            gaState,
            searchResultsState,
            annotationsEnabled,
            initPage,
            !documentLoaded.version.trial,
            onTap,
            { value ->
                if (prevPageId.longValue == pageInfo) {
                    isZooming = value
                }
            },
            { value ->
                if (prevPageId.longValue == pageInfo) {
                    showOptions = value
                }
            },
            { value ->
                if (prevPageId.longValue == pageInfo) {
                    isGestureActive = value
                }
            },
            onScrollToPage,
            { uuid -> uuid?.let(onAddImage) },
            onDrawingIsEmptyStateChanged,
            onDrawingLineAdded,
            onMediaLibraryUriClicked
        )
    }
}


/**
 * Reports initPage to the statistics controller when initPage changes and on every ON_START, and
 * stops reading on ON_STOP. All other lifecycle events are ignored.
 */
@Composable
fun PageReadingTracker(readingStatisticsController: ReadingStatisticsController, initPage: Int) {
    LaunchedEffect(key1 = initPage) {
        readingStatisticsController.onPageChanged(initPage)
    }
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                readingStatisticsController.onPageChanged(initPage)
            }

            Lifecycle.Event.ON_STOP -> {
                readingStatisticsController.stopReading()
            }

            else -> {
            }
        }
    }
}


/**
 * Gets a page view model from the ViewModelStore, using a key built from version id, page id and
 * index, so each page has its own instance and returning to a page reuses it. The factory comes
 * from the Hilt entry point of the hosting Activity, so the cast requires LocalContext to be an
 * Activity.
 */
@Composable
fun pdfPageViewModel(
    document: Document2,
    documentVersion: DocumentVersionExtended,
    documentVersionData: DocumentVersionData?,
    index: Int,
    links: List<LinkInfo2>,
    totalPageInfo: List<PageInfo>
): PdfViewModel {
    val activity = LocalContext.current as Activity
    val ep = EntryPointAccessors.fromActivity(activity, MainActivity.EntryPoint::class.java).pdfViewModelFactory()

    // For example, version 12, page id 345 at index 3 give the key "12, 345, 3".
    val key = "${documentVersion.id}, ${documentVersion.pages[index].id}, $index"

    val factory = PdfViewModel.provideFactory(
        ep,
        document,
        documentVersion,
        documentVersionData,
        index,
        links,
        totalPageInfo
    )
    // If a view model already exists for this key, it is returned and the factory arguments are
    // unused, so later changes to them don't reach an existing page.
    return viewModel(
        key = key,
        factory = factory,
    )
}
