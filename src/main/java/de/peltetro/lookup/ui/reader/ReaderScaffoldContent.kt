/*
 * Renders the reader's scaffold body for a loaded document and wires up its callbacks. content
 * keeps the current page index in a MutableIntState, spagerState. That index seeds the page view
 * model and then flows into the slider listener, the search bar, the saved last page, navigation
 * routes and position restores. A page number placed in the back stack entry's saved state under
 * "currentPage" scrolls the pager through ScrollToPageEffect. The nested classes are the callbacks
 * handed to the main content and to c.c_2.a; they share the model and the page index state, and
 * the companion's accessors read and write those states.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.navigation.NavController
import de.peltetro.lookup.Routes
import e0.m1_2
import j0.h0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o.q0_2
import app.reader.page.PdfViewModel
import t.d_2
import app.reader2.EditMode
import app.reader2.SearchResultsState
import x.a0_2

internal class ReaderScaffoldContent(
    private val documentState: DocumentState.Loaded,
    private val navController: NavController,
    private val model: ReaderViewModel,
    private val pendingUri: MutableState<String?>,
    private val menuVisible: q0_2<Boolean>,
    private val scope: CoroutineScope,
    private val searchState: State<SearchResultsState>,
    private val sheetState: m1_2,
    private val onPageSheet: () -> Unit
) : Function3<d_2, Composer, Int, Unit> {

    public override operator fun invoke(p0: d_2, p1: Composer, p2: Int) {
        content(p0, p1, p2)
    }

    private fun content(scaffoldScope: d_2, composer: Composer, p4: Int) {
        if ((p4 and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val innerDoc = documentState.document
        // A document with no pages renders nothing, so every step below can assume at least one
        // page.
        if (innerDoc.pages.isEmpty()) {
            return
        }

        // s0.c_2.d produces the page index state from RememberPageIndexState, which starts it at
        // documentState.initialPage; every later step reads the same spagerState.
        val spagerState: MutableIntState =
            s0.c_2.d(arrayOf<Any>(), null, null, RememberPageIndexState(documentState), composer, 8, 6)
        // The page view model receives the current index and only that page's links. A page
        // missing from linksByPage passes an empty list, so index 3 with no key 3 gives
        // emptyList().
        val pdfViewState = PdfViewModelFactory.begin(documentState.source, documentState.document, documentState.config, invokeGetPageIndex(spagerState), (documentState.linksByPage[invokeGetPageIndex(spagerState)] ?: emptyList()), documentState.viewerOptions, composer, 295496)
        // PageIndexProvider supplies documentState.pageCount to a0_2.g for the pager state.
        val scrollState: PagerState = a0_2.g(0, 0.0f, PageIndexProvider(documentState), composer, 0, 3)
        val entry = navController.currentBackStackEntry!!
        // currentPage follows the "currentPage" entry in the current back stack entry's saved
        // state; the !! throws when there is no current entry.
        val currentPage: State<Int?> = r0.a_2.a(entry.savedStateHandle.getLiveData<Int>("currentPage"), composer, 8)

        val vm: ReaderViewModel = model
        val nav: NavController = navController
        val doc: DocumentState.Loaded = documentState
        val idleMode: EditMode = vm.editState.mode
        val tooltipState: SearchResultsState = getTooltipState(searchState)
        // numPages carries the current page index from spagerState.
        val numPages: Int = invokeGetPageIndex(spagerState)
        val pageSliderChangeListener = PageSliderChangeListener(model, spagerState)
        val pendingUriState: MutableState<String?> = pendingUri
        // Reuse the text callback while pendingUri stays the same
        composer.startReplaceableGroup(1157296644)
        // changed is true when pendingUriState differs from the last composition, which rebuilds
        // TextInputCallback; Composer.Empty covers the first composition.
        val isSearchField: Boolean = composer.changed(pendingUriState)
        var searchField: Any? = composer.rememberedValue()
        if (isSearchField || searchField === Composer.Empty) {
            searchField = TextInputCallback(pendingUriState)
            composer.updateRememberedValue(searchField)
        }
        composer.endReplaceableGroup()
        // The text callback writes into pendingUri, ToggleFlagAction acts on menuVisible, and
        // NavigateWithArgsCallback builds a reader route from the shared page index.
        invokeMainContent(vm, pdfViewState, nav, doc, idleMode, tooltipState, scrollState, numPages, pageSliderChangeListener, searchField as (String) -> Unit, ToggleFlagAction(model, menuVisible, searchState), NavigateWithArgsCallback(navController, model, documentState, spagerState), menuVisible, scope, composer, 266824, (q0_2.d shl 6) or 4096)
        val entryValue: Int? = invokeGetCurrentPageValue(currentPage)
        // Scroll the pager whenever a page is handed back through the saved state
        composer.startReplaceableGroup(511388516)
        val isScrollTrigger: Boolean = composer.changed(currentPage)
        val isScrollState: Boolean = composer.changed(scrollState)
        var effect: Any? = composer.rememberedValue()
        // The effect object is rebuilt when either currentPage or scrollState changes, and it
        // reads the page value only when it runs.
        if ((isScrollTrigger or isScrollState) || effect === Composer.Empty) {
            effect = ScrollToPageEffect(currentPage, scrollState)
            composer.updateRememberedValue(effect)
        }
        composer.endReplaceableGroup()
        h0_2.e(entryValue, effect as suspend CoroutineScope.() -> Unit, composer, 64)
        // ToolbarTapAction gets the same page index state, so a restored jump uses the page
        // currently selected.
        c.c_2.a(false, ToolbarTapAction(sheetState, scope, pdfViewState, model, onPageSheet, spagerState), composer, 0, 1)
    }

    /**
     * Applies a page chosen on the slider. It stores the page in the shared index state, gives it
     * to the search bar as the current page and saves it as the last page, so a value of 12 sets
     * all three to 12.
     */
    class PageSliderChangeListener(
        private val model: ReaderViewModel,
        private val spagerState: MutableIntState
    ) : Function1<Int, Unit> {

        public override operator fun invoke(value: Int) {
            invokeSetPageIndex(spagerState, value)
            model.searchBar.setCurrentPage(value)
            model.saveLastPage(value)
        }
    }

    class TextInputCallback(private val pendingUri: MutableState<String?>) : Function1<String, Unit> {

        public override operator fun invoke(s: String) {
            invokeSetPendingUri(pendingUri, s)
        }
    }

    class ToggleFlagAction(
        private val model: ReaderViewModel,
        private val menuVisible: q0_2<Boolean>,
        private val searchState: State<SearchResultsState>
    ) : Function0<Unit> {

        public override operator fun invoke() {
            toggle()
        }

        /**
         * Passes the negation of menuVisible.a() to menuVisible.g only in EditMode.IdleMode with
         * the search results hidden; otherwise the call changes nothing.
         */
        private fun toggle() {
            val isLoading: Any? = model.editState.mode
            val isActive: Boolean = getTooltipState(searchState).isVisible
            if (isLoading == EditMode.IdleMode && !isActive) {
                menuVisible.g(!menuVisible.a())
            }
        }
    }

    class NavigateWithArgsCallback(
        private val navController: NavController,
        private val model: ReaderViewModel,
        private val documentState: DocumentState.Loaded,
        private val spagerState: MutableIntState
    ) : Function1<String, Unit> {

        public override operator fun invoke(s: String) {
            navigate(s)
        }

        /**
         * Builds a reader route for the same document and book at the current page index, carrying
         * the saved "tabIndex" and the given string. If there is no back stack entry or no saved
         * tabIndex, 0 is used: page 7 without a tabIndex gives Routes.reader(documentId, bookId,
         * 7, 0, origin, true, s).
         */
        private fun navigate(s: String) {
            val entry = navController.currentBackStackEntry
            val lastPage: Int? = entry?.savedStateHandle?.get<Int>("tabIndex")
            val destination: String = Routes.reader(model.documentId, model.bookId, invokeGetPageIndex(spagerState), lastPage ?: 0, documentState.origin, true, s)
            navController.navigate(destination)
        }
    }

    class ScrollToPageEffect(
        private val currentPage: State<Int?>,
        private val scrollState: PagerState
    ) : suspend (CoroutineScope) -> Unit {

        /**
         * Reads currentPage when the block runs, and a null value leaves the pager where it is.
         */
        override suspend operator fun invoke(value: CoroutineScope) {
            val currentIndex: Int? = invokeGetCurrentPageValue(currentPage)
            if (currentIndex != null) {
                scrollState.animateScrollToPage(currentIndex)
            }
        }
    }

    class ToolbarTapAction(
        private val sheetState: m1_2,
        private val scope: CoroutineScope,
        private val pdfViewModel: PdfViewModel,
        private val model: ReaderViewModel,
        private val onPageSheet: () -> Unit,
        private val spagerState: MutableIntState
    ) : Function0<Unit> {

        public override operator fun invoke() {
            handleClick()
        }

        /**
         * When sheetState.n() is true, the tap only launches SuspendActionEffect on scope.
         * Otherwise the selection is cleared and the jump history is popped before isJumping is
         * checked, so the check sees the history after the pop. A pending jump restores the
         * position for the current page index; if there is none, onPageSheet runs, but only when
         * no edit is active.
         */
        private fun handleClick() {
            if (sheetState.n()) {
                scope.launch(block = SuspendActionEffect(sheetState))
            } else {
                pdfViewModel.selection.clear()
                model.jumpHistory.pop()
                if (model.jumpHistory.isJumping) {
                    model.restorePosition(invokeGetPageIndex(spagerState))
                } else if (!model.editState.isActive) {
                    onPageSheet()
                }
            }
        }

        /**
         * Calls sheetState.k() inside the coroutine that ToolbarTapAction launches.
         */
        class SuspendActionEffect(
            private val sheetState: m1_2
        ) : suspend (CoroutineScope) -> Unit {

            override suspend operator fun invoke(value: CoroutineScope) {
                sheetState.k()
            }
        }
    }

    /**
     * Creates the page index state, starting at the document's initial page.
     */
    class RememberPageIndexState(private val documentState: DocumentState.Loaded) : Function0<MutableIntState> {

        public override operator fun invoke(): MutableIntState {
            return mutableIntStateOf(documentState.initialPage)
        }
    }

    /**
     * Reports the document's page count to the pager state.
     */
    class PageIndexProvider(private val documentState: DocumentState.Loaded) : Function0<Int> {

        public override operator fun invoke(): Int {
            return documentState.pageCount
        }
    }

    /**
     * Thin accessors for the page index and saved page states, shared by content and the nested
     * callbacks.
     */
    companion object {

        fun invokeGetPageIndex(state: MutableIntState): Int {
            return state.intValue
        }

        fun invokeSetPageIndex(state: MutableIntState, value: Int) {
            state.intValue = value
        }

        fun invokeGetCurrentPageValue(state: State<Int?>): Int? {
            return state.value
        }
    }
}
