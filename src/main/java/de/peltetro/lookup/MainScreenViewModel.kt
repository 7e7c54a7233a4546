/*
 * Builds the main screen's state by merging five repository flows into one MainScreenState, and
 * holds a separate Compose state for opening an annotation folder by its UUID. That folder state
 * starts as null. openAnnotationFolder sets it to Idle, performAnnotationFolderSubscription moves
 * it to Loading and then Done or Fail, and dismissState sets it back to null. The other methods
 * pass deep links, data migration and progress deletion to their repositories inside
 * viewModelScope.
 */
package de.peltetro.lookup

import app.annotations.data.AccessLevel
import app.annotations.data.Availability
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.AccountRepository
import app.annotations.domain.ConnectionMonitor
import app.annotations.domain.DeepLinkHandler
import app.annotations.domain.DocumentStore
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ProgressRepository
import app.annotations.domain.StorageRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result

internal class MainScreenViewModel(
    appStateRepository: PreferencesRepository,
    accountRepository: AccountRepository,
    newsRepository: StorageRepository,
    private val deepLinksRepository: DeepLinkHandler,
    private val annotationsRepository: DocumentStore,
    private val statisticsRepository: ProgressRepository,
    activationCodesRepository: InstallationRepository,
    migrationRepository: ConnectionMonitor,
) : ViewModel() {
    /**
     * The combined flow runs only while it is collected (WhileSubscribed). Until all five sources
     * have emitted at least once, it shows a default MainScreenState, because combine waits for
     * one value from each source.
     */
    val uiStateFlow =
        combine(
            accountRepository.observeSyncEnabled(),
            activationCodesRepository.observeInstallations(),
            newsRepository.observeFiles(),
            appStateRepository.observeSettings().map { it.isLibraryInvalidated },
            migrationRepository.observeOnline(),
        ) { readerInstalled, folders, news, importCompleted, migrationRequired ->
            val activationAvailable =
                when (AvailabilityConstants.AVAILABILITY) {
                    Availability.AVAILABLE -> true
                    // READER_REQUIRED is the only availability that depends on runtime data: it
                    // follows the first combined flow, the sync-enabled value. AVAILABLE always
                    // enables activation and any other value disables it.
                    Availability.READER_REQUIRED -> readerInstalled
                    else -> false
                }
            val folderImportAvailable =
                when (AvailabilityConstants.ACCESS_LEVEL) {
                    // Folder import is off only for RESTRICTED or an unlisted level. Both PAK
                    // levels and OPEN enable it.
                    AccessLevel.RESTRICTED -> false

                    AccessLevel.PAK_REQUIRED_FOR_READ,
                    AccessLevel.PAK_REQUIRED_FOR_ACCESS,
                    -> true

                    AccessLevel.OPEN -> true

                    else -> false
                }
            // The flags map to the sources by position. The invalidated-library setting drives
            // showMigrationNotice, and the online value drives statisticsActive. The news badge
            // shows when any file is marked new, so an empty list gives false.
            MainScreenState(
                supportsActivationCodes = activationAvailable,
                supportsAnnotationFolderImport = folderImportAvailable,
                showNewFolderBadge = folders.isNotEmpty(),
                showMigrationNotice = importCompleted,
                showNewsBadge = news.firstOrNull { it.isNew } != null,
                statisticsActive = migrationRequired,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = MainScreenState(),
        )

    val deepLinkFlow = deepLinksRepository.observeLinkResult()

    /**
     * Null means no folder request is active. The public state is a read-only delegate, so every
     * change goes through setState.
     */
    private val _state = mutableStateOf<AnnotationFolderSubscriptionState?>(value = null)
    val state: AnnotationFolderSubscriptionState? by _state

    init {
        viewModelScope.launch {
            // performDataMigration runs only when isOnline reports true at init.
            if (migrationRepository.isOnline()) {
                migrationRepository.performDataMigration()
            }
        }
    }

    private fun setState(value: AnnotationFolderSubscriptionState?) {
        _state.value = value
    }

    fun clearDeepLinks() = deepLinksRepository.clearPendingLink()

    fun openAnnotationFolder(
        annotationFolderUuid: String,
        shareName: String,
        folderTitle: String,
    ) {
        // Replaces any earlier request and resets its status to Idle.
        setState(
            AnnotationFolderSubscriptionState(
                subscriptionData =
                    SubscriptionData(
                        annotationFolderUuid = annotationFolderUuid,
                        shareName = shareName,
                        folderTitle = folderTitle,
                    ),
                status = LoadState.Idle,
            ),
        )
    }

    fun performAnnotationFolderSubscription() {
        // Does nothing unless openAnnotationFolder has set a request first.
        val currentState = state ?: return
        val request = currentState.subscriptionData

        setState(currentState.copy(status = LoadState.Loading))

        // Both result states are copies of the state captured before launch. A dismissState call
        // made during loading is therefore undone when the result arrives. A result that is
        // neither Success nor Error leaves the status at Loading.
        viewModelScope.launch {
            val result = annotationsRepository.openDocument(request.annotationFolderUuid)
            if (result is Result.Success) {
                setState(currentState.copy(status = LoadState.Done))
            }
            if (result is Result.Error) {
                setState(currentState.copy(status = LoadState.Fail(result.error)))
            }
        }
    }

    fun dismissState() {
        setState(null)
    }

    fun retryDeepLink(link: Uri) {
        viewModelScope.launch {
            // Processes the same link again with warnings turned off.
            deepLinksRepository.processLink(link, withWarns = false)
        }
    }

    fun sendStatisticsData() {
        viewModelScope.launch {
            // Removes all stored progress data through deleteAll.
            statisticsRepository.deleteAll()
        }
    }
}
