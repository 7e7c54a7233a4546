/*
 * Turns the document observed by the saved-state id into a nullable screen state that pairs it
 * with the version picked by version_id, and passes version actions to the two repositories. The
 * state flow holds null until both the document and that version are found. Each action runs in
 * viewModelScope, so it is cancelled once the ViewModel is cleared.
 */
package de.peltetro.lookup.ui.main.library.versions_list

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.filter.LibraryItem
import app.annotation.DocumentVersion
import app.annotation.ExtendedLoadingStatus
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import library.versionslist.DocumentVersionsListState

class DocumentVersionsListViewModel(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Reading as Number accepts an Int or a Long, so a stored 5 becomes 5L; a missing key throws
     * at construction.
     */
    private val documentId: Long = state.get<Number>("document_id")!!.toLong()
    /**
     * A missing key means false.
     */
    private val printShopOnly: Boolean = state["printShopOnly"] ?: false
    private val versionId: Long = state.get<Number>("version_id")!!.toLong()

    private val documentFlow = documentsRepository.observePage(documentId)
    private val uiState = documentFlow.map {
        // No document for this id gives a null state.
        if (it == null) return@map null
        // A selected version that is no longer in the document's list, for example after it
        // was removed elsewhere, is passed on as a null state.
        val selected = it.versions.firstOrNull { v -> v.id == versionId } ?: return@map null
        DocumentVersionsListState(
            libraryItem = LibraryItem.create(it, selected),
            printShopOnly = printShopOnly,
        )
    }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    fun getUiState(): StateFlow<DocumentVersionsListState?> = uiState

    /**
     * These parameters shadow the saved-state fields, so the caller's ids are used.
     */
    fun deleteVersion(documentId: Long, versionId: Long) {
        viewModelScope.launch {
            documentFilesRepository.retryPage(documentId, versionId)
        }
    }

    // Removes the files of every version that is fully downloaded.
    fun deleteAllDownloadedVersions() {
        // Reads the state once when called; while it is still null, nothing is launched.
        uiState.value?.libraryItem?.let { item ->
            viewModelScope.launch {
                // Versions are handled one after another in a single coroutine; if a call throws,
                // the rest are skipped.
                item.versions.forEach { version ->
                    if (version.loadingStatus == ExtendedLoadingStatus.Loaded)
                        documentFilesRepository.retryPage(item.document.id, version.id)
                }
            }
        }
    }

    fun toggleFavorite(version: DocumentVersion) {
        viewModelScope.launch {
            // Sends the opposite of the current flag, so a favorite is sent false.
            documentsRepository.markPagesRead(listOf(version.id), !version.isFavorite)
        }
    }
}
