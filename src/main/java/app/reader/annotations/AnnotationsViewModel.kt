/*
 * Backs the reader's annotations tab. It exposes the document store's folders, sorted with
 * sortComparator, and merges interaction mode, progress flag, one-shot event and the account's
 * sync-enabled flag into a single CommonState stream. Instances are built only through
 * provideFactory, which captures document, version, group and page and passes them to an
 * AssistedFactory. As an ItemListHolder it offers two tab actions. scrollTo turns the create
 * action into FolderAction.Create and the export action into FolderAction.Export or a NotLoggedIn
 * event.
 */
package app.reader.annotations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.annotation.AnnotationFolder
import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotations.domain.AccountRepository
import app.annotations.domain.DocumentStore
import app.annotations.domain.LastPosition
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao
import app.annotations.ui.AnnotationsController
import app.annotations.ui.FoldersController
import app.overview.ItemListHolder
import app.overview.ItemRange
import app.reader.annotations.AnnotationsTabAction.ANNOTATIONS_EXPORT
import app.reader.annotations.AnnotationsTabAction.ANNOTATION_FOLDERS_CREATE
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.sortComparator

class AnnotationsViewModel(
    val document: Document2,
    val version: DocumentVersionExtended,
    val group: DocumentVersionData?,
    private val page: Int,
    val annotationsRepository: DocumentStore,
    private val readerBackNavigationRepository: SelectionStore,
    val userPreferencesRepository: SettingsDao,
    val accountRepository: AccountRepository,
    application: Application
) :
    AndroidViewModel(application), ItemListHolder {

    companion object {
        /**
         * Wraps the per-screen arguments in a factory so ViewModelProvider can build the instance
         * through assistedFactory.
         */
        fun provideFactory(
            assistedFactory: AssistedFactory,
            document: Document2,
            version: DocumentVersionExtended,
            group: DocumentVersionData?,
            page: Int,
        ): ViewModelProvider.Factory {
            return AssistedViewModelFactory(assistedFactory, document, version, group, page)
        }

        private class AssistedViewModelFactory(
            private val assistedFactory: AssistedFactory,
            private val document: Document2,
            private val version: DocumentVersionExtended,
            private val group: DocumentVersionData?,
            private val page: Int,
        ) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return assistedFactory.create(document, version, group, page) as T
            }
        }
    }

    interface AssistedFactory {
        fun create(
            document: Document2,
            version: DocumentVersionExtended,
            group: DocumentVersionData?,
            page: Int
        ): AnnotationsViewModel
    }

    /**
     * The store's list is re-sorted on each emission, and each collector runs this map separately.
     */
    val annotations: Flow<List<AnnotationFolder>> =
        annotationsRepository.observeDocuments().map { list ->
            list.sortedWith(sortComparator)
        }

    val modeState = MutableStateFlow<FolderAction>(FolderAction.Idle)
    val progressState = MutableStateFlow(false)
    val eventState = MutableStateFlow<ViewEffect>(ViewEffect.Idle)

    private val loggedInState = accountRepository.observeSyncEnabled()

    /**
     * combine emits only after all four sources have emitted once, so until loggedInState emits,
     * subscribers see the default CommonState(). Lazily starts collecting on the first subscriber
     * and keeps running for the life of viewModelScope.
     */
    val commonState: StateFlow<CommonState> = combine(
        modeState, progressState, eventState, loggedInState
    ) { mode, progress, event, loggedInState ->
        CommonState(mode, progress, event, loggedInState)
    }.stateIn(viewModelScope, SharingStarted.Lazily, CommonState())

    /**
     * Property initializers run in declaration order, so the flows above already exist when these
     * controllers receive this, while items below is still unassigned.
     */
    val navigator: AnnotationsController = AnnotationsController(this)
    val dialogHandler: FoldersController = FoldersController(this)

    fun setMode(newMode: FolderAction) {
        modeState.value = newMode
    }

    /**
     * Only the two entries of items are handled; any other ItemRange is ignored.
     */
    override fun scrollTo(item: ItemRange) {
        if (item == ANNOTATION_FOLDERS_CREATE) {
            setMode(FolderAction.Create)
        } else if (item == ANNOTATIONS_EXPORT) {
            // The sync flag is read afresh with first(), which suspends until the repository
            // emits; when it is false, the mode stays unchanged and NotLoggedIn is posted instead.
            viewModelScope.launch {
                // Export name: the search query, else the login of an account without a social network id
                if (accountRepository.observeSyncEnabled().first())
                    // Example: with a null query and a profile whose login is reader1 and whose
                    // socNetId is null, the mode becomes Export("reader1"). A profile with a
                    // socNetId, or no profile, gives an empty name.
                    setMode(
                        FolderAction.Export(
                            annotationsRepository.observeSearchQuery()
                                .first() ?: accountRepository.observeProfile().first()
                                ?.let {
                                    if (it.socNetId != null) "" else it.login
                                } ?: ""
                        )
                    )
                else eventState.value = ViewEffect.NotLoggedIn
            }
        }
    }

    /**
     * When index equals page, nothing happens; otherwise the position built from this view model's
     * own page is deselected.
     */
    fun navigateToPage(index: Int) {
        if (page != index) {
            readerBackNavigationRepository.deselectItem(LastPosition(document.id, version.id, page))
        }
    }

    fun cancelInteractionMode() {
        modeState.value = FolderAction.Idle
    }

    /**
     * Because a StateFlow replays its latest value, resetting to Idle keeps a handled event from
     * reaching the next collector of commonState.
     */
    fun consumeEvent() {
        eventState.value = ViewEffect.Idle
    }

    /**
     * Fixed order, create first and then export; scrollTo compares against these same values.
     */
    override val items: List<ItemRange> =
        listOf(
            ANNOTATION_FOLDERS_CREATE,
            ANNOTATIONS_EXPORT
        )
}
