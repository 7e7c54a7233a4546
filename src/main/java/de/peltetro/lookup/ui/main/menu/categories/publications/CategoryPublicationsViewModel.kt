/*
 * Builds the screen state for one category from three repository flows: the session for the
 * saved-state id, its highlights and the download status. They are merged into a StateFlow that
 * stays null until the session exists, and the one action sends a document id plus this category's
 * id back to the repository.
 */
package de.peltetro.lookup.ui.main.menu.categories.publications

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.categorypublications.CategoryPublicationsState
import dagger.hilt.android.lifecycle.HiltViewModel
import app.annotations.domain.DownloadRepository
import app.annotations.domain.ReadingRepository
import app.filter.groupDocuments
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryPublicationsViewModel @Inject constructor(
    private val categoriesRepository: ReadingRepository,
    documentFilesRepository: DownloadRepository,
    state: SavedStateHandle,
) : ViewModel() {

    /**
     * Required navigation argument; the !! throws at creation if "id" is missing.
     */
    private val categoryId: Long = state.get<Long>("id")!!
    private val category = categoriesRepository.observeSession(categoryId)

    private val publications = categoriesRepository.observeHighlights(categoryId)

    private val loading = documentFilesRepository.observeDownloading()

    /**
     * Recomputes whenever any flow emits, but only after all three have emitted once; started
     * eagerly with null, so collectors see null until then or while the session is null.
     */
    val uiState: StateFlow<CategoryPublicationsState?> = combine(
        category, publications, loading
    ) { category, publications, loading ->
        if (category != null) {
            CategoryPublicationsState(
                category, groupDocuments(publications), loading
            )
        } else {
            null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun deleteDocumentFromCategory(documentId: Long) {
        // Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            categoriesRepository.updateProgress(documentId, categoryId)
        }
    }
}
