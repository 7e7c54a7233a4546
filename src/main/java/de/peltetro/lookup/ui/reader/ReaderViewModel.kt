/*
 * Backs the reader screen for one document version, whose ids come from the saved state. A Compose
 * state holds a DocumentLoadState, and loadDocument fills it with the page, version, page status
 * and a map of per-page links. Each controller is built with this ViewModel. The init block clears
 * the stored annotation filter, then in one coroutine loads the document, starts the search
 * results and saves reading statistics, in that order. onCleared clears the filter again, deletes
 * the version's cache folder, dismisses the offer for the version and releases the audio player.
 */
package de.peltetro.lookup.ui.reader

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import annotations.converters.StoragePaths
import kotlinx.coroutines.flow.MutableStateFlow
import app.annotations.data.TriState
import app.reader2.AnnotationController
import app.reader2.BookmarkController
import app.reader2.ConcurrentReadingController
import app.reader2.ReaderAudioPlayer
import app.reader2.ReadingStatisticsController
import app.reader2.SearchResultsController
import app.reader2.UndoRedoController
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.LibraryRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ProgressRepository
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao
import app.annotations.domain.SubscriptionRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.LinkInfo2
import result2.Result
import app.settings.AnnotationsFilterPreferences
import reader.util.findPositionInList

class ReaderViewModel(
    val documentRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    val documentStore: DocumentStore,
    val settingsDao: SettingsDao,
    val userStore: AccountRepository,
    val appSettings: PreferencesRepository,

    val searchRepository: LibraryRepository,
    //region back
    private val backNavigationRepository: SelectionStore,
    //endregion

    private val mediaLibraryRepository: SubscriptionRepository,
    statisticsRepository: ProgressRepository,
    activationCodesRepository: InstallationRepository,
    val savedState: SavedStateHandle,
    application: Application,
) : AndroidViewModel(application) {

    /**
     * Starts as ErrorState, so anything that reads the state before loadDocument runs sees an
     * error, not a loading state.
     */
    private val documentState = mutableStateOf<DocumentLoadState>(DocumentLoadState.ErrorState)

    /**
     * Reads Compose state, so composables that read it recompose after each setState.
     */
    val documentLoadState: DocumentLoadState get() = documentState.value

    /**
     * Either id may be stored as any Number. A missing key throws a NullPointerException while the
     * ViewModel is being built.
     */
    val documentId = savedState.get<Number>("document_id")!!.toLong()
    val versionId = savedState.get<Number>("version_id")!!.toLong()

    /** Set by the pages while a drawing holds lines not yet stored. */
    class DrawingChanges { val hasUnsavedChanges = MutableStateFlow(false) }
    val drawingState = DrawingChanges()

    /**
     * Each controller gets this ViewModel while it is still being built, so lastPosition and
     * pagesNonEmpty, declared further down, are not yet set when these constructors run.
     */
    val annotationController = AnnotationController(this)
    val undoRedoController = UndoRedoController(this)
    val bookmarkController = BookmarkController(this)
    val searchResultsController = SearchResultsController(this)
    val audioPlayer = ReaderAudioPlayer(this)
    val statisticsController = ReadingStatisticsController(this, statisticsRepository)
    val concurrentReadingController = ConcurrentReadingController(this, activationCodesRepository)

    /**
     * Each lookup runs only if the one before it found something: page, then version, then page
     * status. If any of them is null the state ends as ErrorState. Only the first value of the
     * page flow is taken, and an empty flow counts as null.
     */
    private suspend fun loadDocument() {
        setState(DocumentLoadState.LoadingState)
        val page: Document2? = documentRepository.observePage(documentId).firstOrNull()
        val documentVersion: DocumentVersionExtended?
        val pageStatus: DocumentVersionData?

        if (page != null) {
            documentVersion = documentRepository.loadDocumentInfo(versionId)
            pageStatus = if (documentVersion != null) {
                documentFilesRepository.getPageStatus(documentId, versionId)
            } else {
                null
            }
        } else {
            documentVersion = null
            pageStatus = null
        }

        if (page == null || documentVersion == null || pageStatus == null) {
            setState(DocumentLoadState.ErrorState)
            return
        }

        // Every physical page gets an entry, which may be an empty list. For example, if physical
        // page 3 maps to position 5 in pagesInfo, the links with src 5 are stored under key 3.
        val linkMap = mutableMapOf<Int, List<LinkInfo2>>()
        for ((physicalIndex, pageInfo) in documentVersion.pages.withIndex()) {
            val pageIndex = documentVersion.findPositionInList(physicalIndex, pageStatus.pagesInfo)
            val link = pageStatus.linkInfoList.filter { it.src == pageIndex }
            linkMap[physicalIndex] = link
        }

        // A missing or negative saved page falls back to the version's lastPage. For example, -1
        // opens lastPage, while 0 opens the first page.
        val initPage = savedState.get<Int>("currentPage") ?: -1

        val currentPage = if (initPage < 0) {
            documentVersion.lastPage
        } else {
            initPage
        }

        setState(
            DocumentLoadState.DocumentLoaded(
                document = page,
                version = documentVersion,
                versionData = pageStatus,
                links = linkMap,
                initPage = currentPage
            )
        )
    }

    private fun setState(newState: DocumentLoadState) {
        documentState.value = newState
    }

    /**
     * Deletes the stored filter by passing a fresh default instance. It runs when the reader opens
     * and again when it is cleared.
     */
    private fun resetAnnotationsFilter() {
        val annotationsFilterPreferences = AnnotationsFilterPreferences()
        settingsDao.deleteSetting(annotationsFilterPreferences)
    }

    /**
     * Deletes the cache folder for this version, including all of its contents.
     */
    private fun clearDocumentCache() {
        val cacheDir = StoragePaths.getCacheVersionDir(getApplication(), versionId)
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
        }
    }

    /** The reader turned to [page]: the page's bookmark, the back position and the saved last page follow it. */
    fun changePage(page: Int) {
        bookmarkController.setPage(page)
        updateLastPosition(page)
        saveLastPage(page)
    }

    /**
     * Can only be called once the document has loaded. Otherwise the cast fails inside the
     * coroutine. The index is saved under the version's id.
     */
    fun saveLastPage(currentPage: Int) {
        viewModelScope.launch {
            val documentLoadState = (documentLoadState as DocumentLoadState.DocumentLoaded)
            val document = documentLoadState.version

            documentRepository.savePageIndex(document.id, currentPage)
        }
    }

    /**
     * Like the toggles below, this only changes a loaded state and does nothing while loading or
     * after an error.
     */
    fun showAnnotationCreationAlertForUnauthorizedUser() {
        val currentState = documentLoadState
        if (currentState is DocumentLoadState.DocumentLoaded) {
            setState(currentState.copy(showAnnotationCreationAlertForUnauthorizedUser = true))
        }
    }

    fun toggleAnnotations() {
        val currentState = documentLoadState
        if (currentState is DocumentLoadState.DocumentLoaded) {
            setState(currentState.copy(showAnnotations = !currentState.showAnnotations))
        }
    }

    fun showAnnotations() {
        val currentState = documentLoadState
        if (currentState is DocumentLoadState.DocumentLoaded) {
            setState(currentState.copy(showAnnotations = true))
        }
    }

    /**
     * The alert flag changes only in a loaded state, but the preference call runs whatever the
     * state is.
     */
    fun closeAnnotationCreationAlertForUnauthorizedUser(dontShowAgain: Boolean) {
        val currentState = documentLoadState
        if (currentState is DocumentLoadState.DocumentLoaded) {
            setState(currentState.copy(showAnnotationCreationAlertForUnauthorizedUser = false))
        }
        if (dontShowAgain) {
            viewModelScope.launch {
                appSettings.resetPreferences()
            }
        }
    }

    //region back

    val lastPosition = backNavigationRepository.observeActiveItem().stateIn(
        viewModelScope, SharingStarted.Eagerly, null,
    )

    /**
     * If there is an active item, it is deselected when its document, version or page differs from
     * the current ones, and then the active item is always cleared. For example, an active item on
     * page 12 of this version, with page 12 shown, only loses its active status. With page 13
     * shown, it is also deselected.
     */
    fun updateLastPosition(page: Int) {
        val item = backNavigationRepository.getActiveItem()
        if (item != null) {
            if (item.documentId != documentId || item.versionId != versionId || item.page != page) {
                backNavigationRepository.deselectItem(item)
            }
            backNavigationRepository.selectItem(null)
        }
    }
    //endregion

    val pagesNonEmpty = backNavigationRepository.observeSelection().map {
        // True while the selection holds at least one item. It reads false until the repository
        // first emits.
        it.isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The filter is reset right away. The search init and the statistics wait until loadDocument
     * has set a loaded or error state.
     */
    init {
        resetAnnotationsFilter()

        viewModelScope.launch {
            loadDocument()

            searchResultsController.init()

            statisticsController.saveReadingStatistics()
        }
    }

    /**
     * The order here is filter, cache, offer, then player. Each step works on its own.
     */
    override fun onCleared() {
        super.onCleared()

        resetAnnotationsFilter()
        clearDocumentCache()

        mediaLibraryRepository.dismissOffer(versionId)

        audioPlayer.releasePlayer()
    }

    /**
     * Runs in viewModelScope, so it is cancelled if the ViewModel is cleared before it finishes.
     */
    fun addImageAttachment(annotationUuid: String, uri: Uri) {
        viewModelScope.launch {
            documentStore.addImageAttachment(annotationUuid, uri)
        }
    }

    /**
     * The check starts only once the document has loaded. A failed result is stored as UNKNOWN
     * rather than as false.
     */
    fun checkMediaLibraryExists() {
        val currentState = documentLoadState
        if (currentState is DocumentLoadState.DocumentLoaded) {
            viewModelScope.launch {
                val exists = mediaLibraryRepository.treeExists(versionId)
                // The state as it is once the answer is in: changes made meanwhile stay
                val latest = documentLoadState as? DocumentLoadState.DocumentLoaded ?: return@launch
                setState(
                    latest.copy(
                        mediaLibraryExists =
                            if (exists is Result.Success<Boolean>) TriState.fromBoolean(exists.value) else TriState.UNKNOWN,
                    )
                )
            }
        }
    }

    /**
     * This and the next two methods pass straight through to the selection store behind the back
     * navigation.
     */
    fun deselectAll() {
        backNavigationRepository.deselectAll()
    }

    fun selectAll() {
        backNavigationRepository.selectAll()
    }

    fun clearSelection() {
        backNavigationRepository.clearSelection()
    }
}
