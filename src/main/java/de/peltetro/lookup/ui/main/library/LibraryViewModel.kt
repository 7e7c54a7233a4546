/*
 * Backs the library screen by merging preference, document, download, sync and reading-session
 * flows into one LibraryState StateFlow, and exposes actions that launch repository work in
 * viewModelScope. Filter options, the search query and grouped documents feed filteredFlow, which
 * runs on Dispatchers.Default. The startFullSync gate, library invalidation, import progress and
 * the gap between touch and last sync together choose a requested sync type. syncLibrary writes
 * syncTypeState and alertState, which flow back into screenState, and stamps lastUpdate, which
 * resets the background-sync check. A preference listener is registered in init and removed in
 * onCleared, and it cancels downloads.
 */
package de.peltetro.lookup.ui.main.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import de.peltetro.lookup.ui.util.awaitTask
import de.peltetro.lookup.ui.util.isSameDay
import de.peltetro.lookup.ui.util.toCalendar
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LegalRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ReadingRepository
import app.annotations.domain.ReferenceRepository
import app.annotations.domain.ReportRepository
import app.annotations.domain.SettingsDao
import app.annotations.domain.StorageRepository
import app.annotations.domain.SyncState
import app.annotations.domain.TranslationRepository
import app.annotation.ExtendedLoadingStatus
import app.filter.DownloadState
import app.filter.ItemsListState
import app.filter.LibraryItem
import app.filter.filterItems
import app.filter.groupDocuments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result
import app.settings.LayoutMode
import app.settings.LibraryFilterPreferences
import app.sync.SyncLibraryUseCase
import app.annotations.tools.AnnotationSync.uploadAnnotations

class LibraryViewModel(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    private val categoriesRepository: ReadingRepository,
    private val userPreferencesRepository: SettingsDao,
    private val legalDocumentsRepository: LegalRepository,
    private val clientStateRepository: ReportRepository,
    private val annotationsRepository: DocumentStore,
    private val newsRepository: StorageRepository,
    private val syncLibraryUseCase: SyncLibraryUseCase,
    private val registrationRepository: TranslationRepository,
    private val appStateRepository: PreferencesRepository,
    private val socialNetworksRepository: ReferenceRepository,
    private val accountRepository: AccountRepository
) : ViewModel() {
    /**
     * Reads the same observeSummary source as filterOptionsFlow and supplies the layout mode at
     * screenState index 0.
     */
    private val libraryViewFlow = userPreferencesRepository.observeSummary()
        .map { it.libraryView }

    /**
     * Emits a Boolean that screenState casts at index 6 to set isDownloading.
     */
    private val fileSyncFlow = documentFilesRepository.observeDownloading()
    /**
     * Holds the sync currently running; syncLibrary sets it on entry and always resets it to
     * NoSync at the end.
     */
    private val syncTypeState = MutableStateFlow<SyncType>(SyncType.NoSync)
    /**
     * A null value means no alert; syncLibrary sets it, and clearSyncError resets it.
     */
    private val alertState = MutableStateFlow<LibraryError?>(null)
    /**
     * Only updateSocialNetworksInfo sets this, always to Deprecated; clearSocialNetworksInfo
     * resets it to null.
     */
    private val event = MutableStateFlow<SocialNetworksInfo?>(null)
    private val searchQuery = MutableStateFlow("")
    private val filterOptionsFlow: Flow<LibraryFilterPreferences> =
        userPreferencesRepository.observeSummary()
            .map { it.libraryFilterPrefs }
    /**
     * When true, expectedSyncTypeFlow requests AnnotationsSync, unless the startFullSync gate is
     * off.
     */
    private val syncProgressFlow = appStateRepository.observeSettings()
        .map { it.isLibraryInvalidated }

    private val booksFlow = annotationsRepository.importInProgress

    private val genericDocumentsFlow: Flow<List<LibraryItem>> =
        documentsRepository.observePages()
            .map { groupDocuments(it) }
            .flowOn(Dispatchers.Default)
    /**
     * With SharingStarted.Lazily, collection starts at the first subscriber and then keeps
     * running; until then the value is false.
     */
    val syncingState: StateFlow<Boolean> = (appStateRepository.observeNotificationsEnabled().stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            false
    ))
    /**
     * While this is false, expectedSyncTypeFlow yields NoSync whatever the other inputs are.
     */
    private val startFullSync = MutableStateFlow(false)
    /**
     * Starts at 0, so before any sync completes, touched minus 0 far exceeds 1800000, and
     * backgroundSyncFlow is true from the start.
     */
    private val lastUpdate = MutableStateFlow(0L)
    /**
     * Starts at construction time and is moved forward only by touchSyncTime.
     */
    private val touched = MutableStateFlow(System.currentTimeMillis())

    // True once more than 30 minutes passed between the last sync and the last touch.
    private val backgroundSyncFlow = combine(lastUpdate, touched) { lastUpdate, touched ->
        touched - lastUpdate > 1800000L
    }
    /**
     * The last field is the unfiltered count. For example, 12 grouped items of which 3 match give
     * a list of 3 and a count of 12.
     */
    private val filteredFlow = (combine(
            filterOptionsFlow,
            searchQuery,
            genericDocumentsFlow
    ) { options, query, items ->
        ItemsListState(
                options.isFiltering,
                options.isCommonActive,
                options.isCategoriesActive,
                filterItems(items, options, query),
                items.size
        )
    }).flowOn(Dispatchers.Default)
    /**
     * The branches are checked in order, so earlier ones win. For example, with the gate on, the
     * library not invalidated and a 40-minute gap, the result is IncrementalSync even while an
     * import is in progress.
     */
    private val expectedSyncTypeFlow = combine(
            startFullSync,
            syncProgressFlow,
            booksFlow,
            backgroundSyncFlow
    ) { fullSync, isLibraryInvalidated, books, isBackgroundSync ->
        when {
            !fullSync -> SyncType.NoSync
            isLibraryInvalidated -> SyncType.AnnotationsSync
            isBackgroundSync -> SyncType.IncrementalSync
            books -> SyncType.FullSync
            else -> SyncType.NoSync
        }
    }

    /**
     * Nine flows exceed the typed combine overloads, so the values arrive as an array and are cast
     * by position. The order of the flows above must stay in step with the indices below. Eager
     * sharing starts from a default LibraryState.
     */
    val screenState: StateFlow<LibraryState> =
        combine(
            libraryViewFlow,
            searchQuery,
            syncTypeState,
            alertState,
            filteredFlow,
            expectedSyncTypeFlow,
            fileSyncFlow,
            categoriesRepository.observeReadingSessions(),
            event
        ) {
            // The first two arguments are positional, as layout mode and current sync type; the
            // rest are named, and their indices do not follow argument order.
            LibraryState(
                    it[0] as LayoutMode,
                    it[2] as SyncType,
                    libraryError = it[3] as LibraryError?,
                    searchQuery = it[1] as String,
                    itemsListState = it[4] as ItemsListState,
                    requestedSyncType = it[5] as SyncType,
                    isDownloading = it[6] as Boolean,
                    hasCategories = (it[7] as List<*>).isNotEmpty(),
                    socialNetworksInfo = it[8] as SocialNetworksInfo?
            )
        }.stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                LibraryState()
        )

    /**
     * Wraps each download-queue emission in a DownloadState, starting from an empty list.
     */
    val itemsState = documentFilesRepository.observeDownloadQueue().map {
        DownloadState(it)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, DownloadState(emptyList()))


    /**
     * Each preference change reported by appStateRepository calls cancelDownloads.
     */
    private val changeListener = object : PreferencesRepository.PreferenceChangeListener {
        override suspend fun onChanged() {
            documentFilesRepository.cancelDownloads()
        }
    }

    init {
        appStateRepository.addChangeListener(changeListener)
    }

    /**
     * Unregisters the listener added in init, so the repository stops calling into this cleared
     * ViewModel.
     */
    override fun onCleared() {
        appStateRepository.removeChangeListener(changeListener)
    }

    /**
     * Awaits the messaging token and hands it to registrationRepository. Any Exception is printed
     * and swallowed, so syncLibrary continues after a failure.
     */
    private suspend fun sendFcmToken() {
        try {
            val token = awaitTask(FirebaseMessaging.getInstance().token)
            registrationRepository.setTargetLanguage(token)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    /**
     * Works through the versions in sequence inside one coroutine and calls retryPage with the
     * document id and version id, only for versions whose status is Loaded.
     */
    fun deleteLibraryItem(libraryItem: LibraryItem) {
        viewModelScope.launch {
            libraryItem.versions.forEach { version ->
                if (version.loadingStatus == ExtendedLoadingStatus.Loaded) {
                    documentFilesRepository.retryPage(
                            libraryItem.document.id,
                            version.id
                    )
                }
            }
        }
    }

    fun setLibraryView(view: LayoutMode) {
        viewModelScope.launch {
            userPreferencesRepository.insertRecord(view)
        }
    }

    /**
     * Skips the refresh when the stored timestamp falls on the same day. A missing state or a null
     * timestamp always triggers refreshLegal.
     */
    fun syncLegalDocuments() {
        viewModelScope.launch {
            val time = legalDocumentsRepository.observeLegalState()
                .first()?.updateTimestamp
            if (time != null) {
                val data = time.toCalendar()
                if (data.isSameDay()) return@launch
            }
            legalDocumentsRepository.refreshLegal()
        }
    }

    /**
     * For FullSync the whole block below is skipped; every sync type still refreshes documents,
     * stamps lastUpdate and returns to NoSync.
     */
    fun syncLibrary(syncType: SyncType) {
        viewModelScope.launch {
            syncTypeState.value = syncType
            if (syncType != SyncType.FullSync) {
                // Marks storage as in progress before the use case runs; in this method, only the
                // failure branch sets it back to false.
                newsRepository.updateStorage(SyncState(inProgress = true))
                val syncResult = syncLibraryUseCase()

                if (syncResult.librarySyncResult is Result.Success) {
                    // Sorts by orderliness ascending, then by id descending. For example, two
                    // pages with orderliness 1 and ids 5 and 9 are queued as 9 then 5.
                    documentFilesRepository.enqueueDownloads(
                            documentsRepository.observePages().first().sortedWith(
                                    compareBy({ it.orderliness }, { -it.id })
                            )
                    )
                    clientStateRepository.cancelReport()
                    newsRepository.deleteFilesOfType(10)
                    sendFcmToken()
                } else {
                    newsRepository.updateStorage(SyncState(inProgress = false))
                }
                val readerError = syncResult.readerError
                // A reader error takes priority over a failed library result; with neither, any
                // earlier alert is cleared.
                alertState.value = when {
                    readerError != null ->
                        LibraryError.ReaderError(readerError)
                    syncResult.librarySyncResult is Result.Error -> LibraryError.Cleared
                    else -> null
                }
            }
            annotationsRepository.refreshDocuments()
            // Resetting lastUpdate makes backgroundSyncFlow false until touched moves more than 30
            // minutes past it.
            lastUpdate.value = System.currentTimeMillis()
            syncTypeState.value = SyncType.NoSync
        }
    }

    fun toggleFavorite(libraryItem: LibraryItem) {
        viewModelScope.launch {
            uploadAnnotations(documentsRepository, libraryItem)
        }
    }

    /**
     * For example, a sync at time t followed by a touch at t plus 31 minutes turns
     * backgroundSyncFlow true.
     */
    fun touchSyncTime() {
        touched.value = System.currentTimeMillis()
    }

    /**
     * Syncs all social networks when none were loaded or the last load was on an earlier day. It
     * then looks up the profile's socNetId among the categories and emits Deprecated only when
     * that entry is marked deprecated.
     */
    fun updateSocialNetworksInfo() {
        viewModelScope.launch {
            val isSocNetsNotSynced = socialNetworksRepository.observeLastSync()
                .first()
                ?.let { lastLoaded ->
                    val date = lastLoaded.toCalendar()
                    !date.isSameDay()
                } ?: true
            if (isSocNetsNotSynced) {
                socialNetworksRepository.syncAll()
            }
            val socNetId = accountRepository.observeProfile()
                .first()?.socNetId
            val socNet = socialNetworksRepository.observeCategories()
                .first().firstOrNull { it.id == socNetId }
            if (socNet?.isDeprecated == true) {
                event.value = SocialNetworksInfo.Deprecated(socNet)
            }
        }
    }

    fun clearSyncError() {
        alertState.value = null
    }

    fun clearSocialNetworksInfo() {
        event.value = null
    }

    /**
     * Controls the gate that decides whether expectedSyncTypeFlow requests any sync at all.
     */
    fun setAutoSyncRequested(value: Boolean) {
        startFullSync.value = value
    }

    /**
     * Updates the query, which feeds both filterItems and screenState's searchQuery field.
     */
    fun setQuery(query : String){
        searchQuery.value = query
    }
}
