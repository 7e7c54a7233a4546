/*
 * Assembles the reader content screen's state from saved navigation arguments and repository
 * flows. The document, its version and page status, the annotations appearance, the overview mode,
 * the filter setting and the media flag are combined into one ContentState. That state stays null
 * until both the document and its version load. Media existence is looked up at construction when
 * the arguments leave it unknown. The page number and tab index getters read the latest combined
 * value synchronously, so before the first emission they fall back to defaults.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.data.TriState
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LastPosition
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao
import app.annotations.domain.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.overview.ContentState
import app.overview.DocumentData
import app.overview.OverviewMode
import app.overview.OverviewModeState
import result2.Result
import app.settings.ViewMode
import reader.util.findPositionInList
import kotlin.math.max

class ContentViewModel(
    private val documentsRepository: DocumentsRepository,
    documentsFilesRepository: DownloadRepository,
    private val userPreferencesRepository: SettingsDao,
    private val readerBackNavigationRepository: SelectionStore,
    private val mediaLibraryRepository: SubscriptionRepository,
    private val state: SavedStateHandle,
) : ViewModel() {

    /**
     * Both ids are required arguments, so a missing key throws here; reading them as Number
     * accepts either Int or Long values.
     */
    private val documentId: Long = state.get<Number>("document_id")!!.toLong()
    private val versionId: Long = state.get<Number>("version_id")!!.toLong()
    private val currentPage: Int = state["currentPage"] ?: 0
    private val mediaExists: TriState = state["mediaExists"] ?: TriState.UNKNOWN
    private val isMediaLibraryNavigation: Boolean = state["mediaLibraryNavigation"] ?: false
    /**
     * The file id is read only for media library navigation and is null otherwise.
     */
    private val mediaLibraryFileInternalId =
        if (isMediaLibraryNavigation) state.get<String>("mediaLibraryFileInternalId") else null

    /**
     * Emits null when the page or its version info is missing, which keeps the whole screen state
     * null; version info and page status are fetched again on every document emission.
     */
    private val documentFlow: Flow<DocumentData?> = documentsRepository.observePage(documentId)
        .map { loadedDocument ->
            if (loadedDocument == null) {
                return@map null
            }

            val version = documentsRepository.loadDocumentInfo(versionId)
            if (version == null) {
                return@map null
            }

            val versionData = documentsFilesRepository.getPageStatus(documentId, versionId)
            DocumentData(document = loadedDocument, version = version, versionData = versionData)
        }

    private val appearanceFlow: Flow<ViewMode> = userPreferencesRepository.observeSummary()
        .map { it.contentAnnotationsAppearance }

    private val mediaExistsState = MutableStateFlow(mediaExists)

    private val isOverviewModeToggleAvailableFlow = combine(
        documentsRepository.observePage(documentId),
        documentsRepository.observePageCount(documentId)
    ) { document, pageCount ->
        val isBook = document?.type?.isBook ?: false
        // The toggle needs a book with more than one page, so a book whose page count is 1 gives
        // false.
        isBook && pageCount > 1
    }

    /**
     * Holds the user's choice separately from what is shown, so a mode picked while the toggle is
     * available comes back when the toggle reappears.
     */
    private val overviewModeState = MutableStateFlow(OverviewMode.ALL)

    /**
     * When the toggle is unavailable, the shown mode is forced to ALL whatever overviewModeState
     * holds.
     */
    private val overviewModeStateFlow = combine(
        isOverviewModeToggleAvailableFlow,
        overviewModeState
    ) { overviewModeToggleAvailable, overviewMode ->
        OverviewModeState(
            displayModeToggle = overviewModeToggleAvailable,
            mode = if (!overviewModeToggleAvailable) OverviewMode.ALL else overviewMode,
        )
    }

    private val layoutPreferences = userPreferencesRepository.observeSettings()

    /**
     * Started eagerly with null as the initial value, so synchronous readers of uiState.value see
     * null until every combined flow has emitted and the document exists.
     */
    private val uiState = combine(
        documentFlow,
        appearanceFlow,
        overviewModeStateFlow,
        layoutPreferences,
        mediaExistsState
    ) { documentData, appearance, overviewModeState, layoutPreferences, mediaExists ->
        documentData?.let {
            ContentState(
                document = it.document,
                version = it.version,
                versionData = it.versionData,
                annotationsAppearance = appearance,
                overviewModeState = overviewModeState,
                isAnnotationsFilterActive = layoutPreferences.isFiltering,
                mediaExists = mediaExists,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        // A known flag from the navigation arguments is used as is, and the lookup is skipped.
        if (mediaExists == TriState.UNKNOWN) {
            loadMediaExists()
        }
    }

    private fun loadMediaExists() {
        viewModelScope.launch {
            val mediaExists = mediaLibraryRepository.treeExists(versionId)
            // A failed lookup leaves the state at UNKNOWN.
            if (mediaExists is Result.Success) {
                mediaExistsState.value = TriState.fromBoolean(mediaExists.value)
            }
        }
    }

    // Once the reader leaves the page it was opened on, that page is handed to back navigation.
    fun updateCurrentPage(page: Int) {
        // currentPage is fixed at construction, so the position passed on is always the opening
        // page, and each call with a different page passes it again.
        if (this.currentPage != page) {
            readerBackNavigationRepository.deselectItem(
                LastPosition(
                    documentId = documentId,
                    versionId = versionId,
                    page = this.currentPage,
                )
            )
        }
    }

    fun setOverviewMode(mode: OverviewMode) {
        this.overviewModeState.value = mode
    }

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun getCurrentTabIndex(): Int {
        // Out-of-range saved indices are clamped. With TOC hidden there are four tabs, so a saved
        // 7 becomes 3 and a negative value becomes 0. The TOC tab is counted only when the current
        // state reports annotations.
        val tabNumber: Int = state.get<Int>("tabIndex") ?: 0
        val visibleTabs =
            ContentTab.getVisibleTabs(showToc = uiState.value?.hasAnnotations == true)
        return max(0, tabNumber).coerceAtMost(visibleTabs.size - 1)
    }

    fun getMediaLibraryFileInternalId(): String? {
        return mediaLibraryFileInternalId
    }

    fun isMediaLibraryNavigation(): Boolean {
        return isMediaLibraryNavigation
    }

    fun getPageNumber(currentPage: Int): Int {
        val value = uiState.value
        // Maps the page through the version's page info when page status is loaded, otherwise uses
        // the page as given, then adds one; with no state yet, page 0 gives 1.
        return (value?.versionData
            ?.let { info ->
                value.version.findPositionInList(
                    currentPage,
                    info.pagesInfo
                )
            }
            ?: currentPage) + 1
    }

    fun getUiState(): StateFlow<ContentState?> = uiState

    fun saveContentAnnotationsAppearance(appearance: ViewMode) {
        // The preference write runs on viewModelScope and is cancelled if the view model is
        // cleared before it finishes.
        viewModelScope.launch {
            userPreferencesRepository.insertTag(appearance)
        }
    }

}
