/*
 * Keeps the state of one PDF page. On creation it starts loading the page's data, so the
 * Compose-backed UI state moves from Idle to Loading to Content. For downloadable documents it
 * also copies the cache and readability flows into `ready` and `busy`. Taps and long presses go to
 * the page controllers according to `interactionMode` and `selectionState`, and `createDrawer`
 * stacks all their overlays in one canvas callback. Each controller is given this view model
 * itself. Menu and event changes only take effect once the state is Content.
 */
package app.reader.page

import android.app.Application
import android.content.Context
import android.graphics.Paint
import android.graphics.Path

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.annotation.Annotation2
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.LinkInfo2
import app.annotation.PageInfo
import app.annotation.PageWord

import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ProgressRepository
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao

import app.reader2.EditMode
import app.reader2.SearchResultsState

import app.reader.pdf.AnnotationOverlayController
import app.reader.pdf.GaDrawingController
import app.reader.pdf.PDFPageGATextController
import app.reader.pdf.PageGADrawingSelectionController
import app.reader.pdf.PageGAEraserController
import app.reader.pdf.PdfLinkTapController
import app.reader.pdf.PdfPageAnnotationsController
import app.reader.pdf.PDFPageGAMultiSelectionController
import app.reader.pdf.PdfPagePositionController
import app.reader.pdf.PdfWordSelectionController
import app.reader.pdf.WordHighlighter

import reader.util.findPositionInList

import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PdfViewModel(
    val document: Document2,
    val version: DocumentVersionExtended,
    private val selection: DocumentVersionData?,
    val pageIndex: Int,
    val pageLinks: List<LinkInfo2>,
    val totalPageInfo: List<PageInfo>,
    private val documentFilesRepository: DownloadRepository,
    private val documentsRepository: DocumentsRepository,
    val annotationsRepository: DocumentStore,
    val userPreferencesRepository: SettingsDao,
    val backNavigationRepository: SelectionStore,
    val accountRepository: AccountRepository,
    val appStateRepository: PreferencesRepository,
    val statisticsRepository: ProgressRepository,
    app: Application
) : AndroidViewModel(app) {

    // --- Page Data & State ---
    val currentPage =
        version.pages[pageIndex]

    /**
     * Controls five of the overlays in createDrawer; when false, only the annotation, link,
     * word-selection and word-highlighter layers are painted.
     */
    var annotationsVisible = true

    /**
     * renderId, not pageIndex, is the page key sent to the statistics and annotation stores; a
     * null selection passes null pagesInfo to findPositionInList.
     */
    val renderId = version.findPositionInList(
        pageIndex,
        selection?.pagesInfo
    )
    /**
     * A Compose state holder, so composables that read getUiState() recompose when updateState
     * replaces the value.
     */
    private val uiState =
        mutableStateOf<PageUiState>(PageUiState.Idle)
    /**
     * Chooses which controllers handleTap consults; isInteractive is true only in IdleMode while
     * the search selection is disabled.
     */
    var interactionMode: EditMode =
        EditMode.IdleMode
    var selectionState = SearchResultsState()

    // --- Specialized Managers ---
    val pageHistory =
        PdfPagePositionController()

    /**
     * Kotlin runs property initializers in the order written, so a controller constructor that
     * reads a property declared further down (busyState, ready) sees it still unset.
     */
    val wordSelector =
        PdfWordSelectionController(this)

    val highlighter =
        PdfPageAnnotationsController(this)

    private val underlineController =
        PdfLinkTapController(this)

    val inkController =
        AnnotationOverlayController(this)

    val shapeController =
        GaDrawingController(this)

    val searchController =
        PDFPageGATextController(this)

    val noteController =
        PageGADrawingSelectionController(this)

    val bookmarkController =
        PDFPageGAMultiSelectionController(this)

    val highlightCache =
        PageGAEraserController(this)

    private val overlayRenderer =
        WordHighlighter(this)

    /**
     * Written only by the readability observer, so for types that are not downloadable `busy`
     * stays false.
     */
    private val busyState = MutableStateFlow(false)

    val busy: StateFlow<Boolean> = busyState

    /**
     * Stays false unless the document type is downloadable; after that it follows the cache flow.
     */
    val ready =
        MutableStateFlow(false)

    init {
        startPageLoading()
        // The page history gets the page box's minimum corner as its margin.
        pageHistory.setMargin(
            currentPage.box.minX,
            currentPage.box.minY
        )
    }

    /**
     * All three coroutines run in viewModelScope and are cancelled when the view model is cleared.
     * If loadPageData throws, Content is never set and the state stays Loading.
     */
    private fun startPageLoading() {
        // Load the page data
        viewModelScope.launch {
            updateState(PageUiState.Loading)

            val pageData =
                documentFilesRepository.loadPageData(
                    docId = document.id,
                    versionId = version.id,
                    pageIndex = currentPage.id
                )

            updateState(
                PageUiState.Content(data = pageData)
            )
        }

        // Both collectors run until the scope is cancelled, and each new flow value overwrites the
        // one before.
        if (document.type.isDownloadable) {
            // Observe whether the page is cached
            viewModelScope.launch {
                documentsRepository
                    .observeIsCached(
                        version.id,
                        document.id,
                        currentPage.id
                    )
                    .collect {
                        ready.value = it
                    }
            }

            // Observe whether the page is readable
            viewModelScope.launch {
                documentsRepository
                    .observeIsReadable(
                        version.id,
                        document.id,
                        currentPage.id
                    )
                    .collect {
                        // `busy` takes the readability value exactly as the flow emits it.
                        busyState.value = it
                    }
            }
        }
    }

    fun getUiState(): PageUiState = uiState.value

    private fun updateState(newState: PageUiState) {
        uiState.value = newState
    }

    // --- Core Operations ---

    val activeTarget: Annotation2?
        get() {
            // The selected drawing wins over the selected text
            val candidate =
                noteController
                    .state
                    .selectedGA

            // If no drawing is selected, the result is the text controller's current text, which
            // may itself be null.
            if (candidate != null) return candidate

            val activeTerm =
                searchController
                    .getState()
                    .text

            return activeTerm
        }

    // --- UI Interactions ---

    fun handleLongPress(x: Float, y: Float) {
        val state =
            getUiState()

        // Does nothing while the page is still Idle or Loading; a long press that hits a word
        // clears the annotation selection.
        if (state is PageUiState.Content &&
            wordSelector.hitTestWord(x, y)
        ) {
            highlighter.deselectAnnotation()
        }
    }

    fun isInteractive(): Boolean {
        return interactionMode ==
                EditMode.IdleMode &&
                !selectionState.isEnabled
    }

    fun isSearchEmpty(): Boolean =
        !searchController.getState().hasText

    /**
     * Records the URL against the version id and renderId without waiting; the call returns before
     * the store updates.
     */
    fun logOpenUrl(url: String) {
        viewModelScope.launch {
            statisticsRepository.updateStatus(
                version.id,
                renderId,
                url
            )
        }
    }

    fun addSelectedWords(words: List<PageWord>) {
        // The words are kept in wordSelector only if the annotations controller accepts them.
        if (highlighter.onTextSelected(words)) {
            wordSelector.setWords(words)
        }
    }

    /**
     * Returns true if the tap was consumed.
     */
    fun handleTap(x: Float, y: Float): Boolean {
        // While the search selection is on, every tap is consumed and no controller sees it.
        if (selectionState.isEnabled)
            return true

        when (interactionMode) {

            // The checks short-circuit in order. For example, a tap on empty space while words are
            // selected fails highlighter.onTap, then hasActiveSelection clears the words and
            // returns true, so the link controller is never asked.
            EditMode.IdleMode ->
                if (highlighter.onTap(x, y) ||
                    hasActiveSelection() ||
                    underlineController.onTap(x, y)
                ) return true

            EditMode.ActiveMode,
            EditMode.SelectingMode -> {
                // The multi-selection is cleared on every tap in these modes, even when neither
                // controller then takes the tap.
                bookmarkController.clearSelection()
                if (noteController.selectAt(x, y) ||
                    searchController.selectAt(x, y)
                ) return true
            }

            is EditMode.DrawingSelectionMode ->
                return noteController.deselect()

            is EditMode.TextMode ->
                if (searchController.dismissIfOutside(x, y))
                    // An outside tap closes the text editor. Otherwise, if text remains, the
                    // pending event is replaced with NoEvent and the tap is consumed, even when
                    // the state is not Content.
                    return true
                else if (!searchController.isEmpty()) {
                    val state =
                        getUiState()

                    if (state is PageUiState.Content) {
                        updateState(
                            state.copy(
                                event =
                                    UiEvent.NoEvent
                            )
                        )
                    }

                    return true
                }

            else -> {}
        }

        // Reached by unconsumed taps in Idle, Active and Selecting modes and by any mode not
        // listed.
        return false
    }

    /**
     * Drawers are created again on each canvas call, and the painting order sets the stacking:
     * later layers cover earlier ones, so overlayRenderer is always on top. The ink and shape
     * layers share the one path.
     */
    fun createDrawer(view: f_2, paint: Paint, path: Path): c_2 {
        return c_2 { canvas ->
            highlighter.createAnnotationDrawer(view, paint).a(canvas)
            underlineController.createOverlay(view, paint).a(canvas)
            wordSelector.createOverlay(view, paint).a(canvas)

            if (annotationsVisible) {
                inkController.createOverlay(view, paint, path).a(canvas)
                shapeController.createDrawer(view, paint, path).a(canvas)
                searchController.createOverlayDrawer(view, paint).a(canvas)
                noteController.createDrawable(view, paint).a(canvas)
                bookmarkController.createOverlay(view, paint).a(canvas)
            }
            overlayRenderer.createPainter(view, paint).a(canvas)
        }
    }

    /**
     * Both results are stored before they are combined, so the word selection and the annotation
     * selection are both cleared even when the first call returns true.
     */
    fun hasActiveSelection(): Boolean {
        val cleared =
            wordSelector.clearWords()
        val deselected =
            highlighter.deselectAnnotation()

        return cleared || deselected
    }

    /**
     * Closes the menu when Content is showing; only a deletion also resets the preferences, and
     * that reset runs asynchronously.
     */
    fun dismissAnnotationAlert(deleted: Boolean) {
        val state =
            getUiState()

        if (state is PageUiState.Content) {
            updateState(
                state.copy(menuOpen = false)
            )
        }

        if (deleted) {
            viewModelScope.launch {
                appStateRepository.resetPreferences()
            }
        }
    }


    /**
     * Sets the event to null and leaves menuOpen unchanged.
     */
    fun dismissMenu() {
        val state =
            getUiState()

        if (state is PageUiState.Content) {
            updateState(
                state.copy(event = null)
            )
        }
    }


    /**
     * The drawing is deselected and the local cache cleared before the store deletes the graphic
     * attachments of this page (renderId).
     */
    fun deleteAllAnnotations() {
        viewModelScope.launch {
            noteController.deselect()
            highlightCache.clear()
            // The store deletion runs only after the local deselect and cache clear inside the
            // same coroutine.
            annotationsRepository.deletePageGraphicAttachments(
                version.id,
                renderId
            )
        }
    }

    /**
     * Events posted before the page content arrives are dropped.
     */
    fun postEvent(event: UiEvent) {
        val state =
            getUiState()

        if (state is PageUiState.Content) {
            updateState(
                state.copy(event = event)
            )
        }
    }

    /**
     * Does nothing until the page content has loaded.
     */
    fun showContextMenu() {
        val state = getUiState()
        if (state is PageUiState.Content) {
            updateState(state.copy(menuOpen = true))
        }
    }

    // --- The names the page controllers read for the members above ---
    val documentStore: DocumentStore get() = annotationsRepository
    /**
     * Several members below return the same object under a property name and a function name.
     */
    fun documentStore(): DocumentStore = annotationsRepository
    val annotationRepository: DocumentStore get() = annotationsRepository
    fun settingsDao(): SettingsDao = userPreferencesRepository
    val context: Context get() = getApplication()
    fun context(): Context = getApplication()
    val layout get() = pageHistory
    /** The store keeps annotations per version and page of the main document (renderId). */
    val currentDocument get() = version
    fun document() = version
    /**
     * The two indexes differ: currentPageIndex is the store position renderId, while
     * displayedPageIndex is the constructor's pageIndex.
     */
    val currentPageIndex get() = renderId
    val displayedPageIndex get() = pageIndex
    /**
     * Unlike the currentPage property, which holds the page object, this function returns
     * renderId.
     */
    fun currentPage() = renderId
    val textSelection get() = wordSelector
    val annotationsController get() = highlighter
    val drawingSelectionController get() = noteController
    val pageState get() = getUiState()
    val pageContent get() = getUiState()
    fun dispatch(event: UiEvent) = postEvent(event)
    fun openMedia(url: String) = logOpenUrl(url)
    /**
     * The Boolean from clearWords is returned to the caller as is.
     */
    fun onAnnotationActionDone() = wordSelector.clearWords()

    companion object {
        // modelClass is never consulted. Every create call builds a new PdfViewModel from the
        // captured arguments through assistedFactory and casts it to T without a check.
        fun provideFactory(
            assistedFactory: PageViewModelAssistedFactory,
            document: Document2,
            version: DocumentVersionExtended,
            selection: DocumentVersionData?,
            pageIndex: Int,
            pageLinks: List<LinkInfo2>,
            totalPageInfo: List<PageInfo>
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>
                ): T {
                    return assistedFactory.create(
                        document, version, selection, pageIndex,
                        pageLinks, totalPageInfo
                    ) as T
                }
            }
        }
    }


    /**
     * Takes only the per-page arguments, so an implementation must supply the repositories and the
     * Application that the constructor also needs.
     */
    interface PageViewModelAssistedFactory {
        fun create(
            document: Document2,
            version: DocumentVersionExtended,
            selection: DocumentVersionData?,
            pageIndex: Int,
            pageLinks: List<LinkInfo2>,
            totalPageInfo: List<PageInfo>
        ): PdfViewModel
    }
}
