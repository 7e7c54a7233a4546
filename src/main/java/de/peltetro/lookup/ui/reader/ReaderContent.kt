/*
 * Shows the pager of the loaded document and wires its callbacks to the reader model and the
 * caller: page changes, pager enabling, menu toggling, unsaved drawing tracking and undo states.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import app.reader2.EditMode
import app.reader2.SearchResultsState

/** The reader's pages: the pager of the loaded version, turned by the user or to [currentPage]. */
@Composable
fun ReaderContent(
    modifier: Modifier,
    navController: NavController,
    model: ReaderViewModel,
    pagerState: PagerState,
    searchState: SearchResultsState,
    currentPage: Int,
    menuVisible: MutableTransitionState<Boolean>,
    onAddImage: (String) -> Unit,
    onPageChanged: (Int) -> Unit,
    onPagerEnabled: (Boolean) -> Unit,
    onScrollToPage: (Int) -> Unit,
    onMediaLibraryUriClicked: (String) -> Unit,
) {
    // The cast throws unless the document has loaded, so this must only be composed in the loaded
    // state; showAnnotations comes from that state.
    val loaded = model.documentLoadState as DocumentLoadState.DocumentLoaded
    // Kept across recompositions. The pager switches it through the callback below, which also
    // tells the caller.
    var scrollEnabled by remember { mutableStateOf(true) }
    // A null page from the pager is not reported. An empty drawing clears the unsaved changes
    // flag, and each new drawing state is added to the undo/redo history.
    PDFPager(
        modifier, navController, model, pagerState, model.annotationController.mode, searchState, scrollEnabled,
        currentPage, loaded.showAnnotations, { scrollEnabled = it; onPagerEnabled(it) }, onAddImage,
        { page -> if (page != null) onPageChanged(page) },
        // A tap shows or hides the menus, unless a drawing mode or the search bar holds the screen
        { if (model.annotationController.mode == EditMode.IdleMode && !searchState.isEnabled) menuVisible.targetState = !menuVisible.currentState },
        { empty -> model.drawingState.hasUnsavedChanges.value = !empty },
        model.undoRedoController::addState, onScrollToPage, onMediaLibraryUriClicked,
    )
}
