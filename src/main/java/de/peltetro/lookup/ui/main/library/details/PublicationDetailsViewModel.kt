/*
 * Builds the details screen state for one publication. The ids come from saved state, and the page
 * is observed from the documents repository. Each emission is mapped into a
 * PublicationDetailsState, or null, and exposed as an eagerly started StateFlow. The actions read
 * the current state value and launch work in viewModelScope, so they do nothing until the first
 * non-null state arrives.
 */
package de.peltetro.lookup.ui.main.library.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.ExtendedLoadingStatus
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.tools.AnnotationSync
import app.filter.LibraryItem
import details.PublicationDetailsState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import de.peltetro.lookup.ui.util.getLocalFilePath
import de.peltetro.lookup.ui.util.getLocalFilePathForItem
import kotlinx.coroutines.launch

class PublicationDetailsViewModel(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Throws if the argument is missing; reading it as Number accepts either an Int or a Long
     * stored value.
     */
    val documentId: Long = state.get<Number>("document_id")!!.toLong()
    val versionId: Long = state.get<Number>("version_id")!!.toLong()

    private val publicationFlow = documentsRepository.observePage(documentId)

    val uiState: StateFlow<PublicationDetailsState?> = publicationFlow
        .map { page ->
            if (page == null) return@map null
            // A negative versionId shows every version of the page; for example, -1 yields
            // LibraryItem(page, page.versions).
            val item = if (versionId >= 0) {
                // Gives a null state if the page has no version with this id.
                val version = page.versions.firstOrNull { it.id == versionId } ?: return@map null
                LibraryItem(page, listOf(version))
            } else {
                LibraryItem(page, page.versions)
            }
            // The table of contents is only checked for a single loaded version; a missing status
            // counts as no table of contents.
            val hasToc = if (!item.hasMultipleVersions
                && item.firstVersion.loadingStatus == ExtendedLoadingStatus.Loaded
            ) {
                val status = documentFilesRepository.getPageStatus(item.document.id, item.firstVersion.id)
                status?.tocElements?.isNotEmpty() == true
            } else false
            PublicationDetailsState(item, hasToc)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun deletePublication(){
        uiState.value?.libraryItem?.let { publication ->
            viewModelScope.launch {
                publication.versions.forEach { v ->
                    if (v.loadingStatus == ExtendedLoadingStatus.Loaded) {
                        documentFilesRepository.retryPage(publication.document.id, v.id)
                    }
                }
            }
        }
    }

    /**
     * With several versions the document's path is used; a single version uses its own.
     */
    fun formatItemTitle(item: LibraryItem) = if (item.hasMultipleVersions)
        getLocalFilePath(item.document)
    else
        getLocalFilePathForItem(item.firstVersion)

    /**
     * Same choice as formatItemTitle, applied to the short title.
     */
    fun itemName(item: LibraryItem) = if (item.hasMultipleVersions)
        item.document.titleShort
    else
        item.firstVersion.titleShort

    fun toggleFavorite() {
        uiState.value?.libraryItem?.let { page ->
            viewModelScope.launch {
                AnnotationSync.uploadAnnotations(documentsRepository, page)
            }
        }
    }
}
