/*
 * Drives the detail screen for a single media file. It reads the version and file ids from saved
 * navigation state and fetches the file's metadata once at creation. It then merges that metadata
 * state, the repository's download flow and a pending event into one screen state. File actions
 * run only after the metadata has loaded as a file item. Each action reports its outcome through
 * the event flow, which the screen resets with dismissEvent or clearEvent.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.auth.MediaApi
import de.peltetro.lookup.LookUpApplication
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotations.domain.SubscriptionRepository
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.annotation.SearchItem
import result2.Result

class MediaFileViewModel(
    val mediaLibraryRepository: SubscriptionRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * The saved state must hold version_id as any Number, so an Int or a Long both work; a missing
     * key throws here during construction.
     */
    val versionId: Long = state.get<Number>("version_id")!!.toLong()
    private val fileId: Long = state.get<Number>("file_id")!!.toLong()
    val readRights: Boolean = state.get<Boolean>("readRights") ?: false

    private val metadataStateFlow = MutableStateFlow<MediaDetailsState>(MediaDetailsState.Idle)
    /**
     * Obtained once for this file id; each value it emits becomes MediaFileScreenState.download
     * through the combine below.
     */
    private val downloadFlow = mediaLibraryRepository.getMediaFileDownload(fileId)
    private val eventFlow = MutableStateFlow<MediaFileEvent?>(null)

    /**
     * combine emits only after all three sources have emitted at least once, so the screen sees
     * initialValue until the download flow emits; Eagerly starts collecting at construction rather
     * than at the first subscriber.
     */
    val uiState = combine(
        metadataStateFlow,
        downloadFlow,
        eventFlow
    ) { metadataState, download, event ->
        MediaFileScreenState(
            metadataState = metadataState,
            download = download,
            event = event
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = MediaFileScreenState(metadataState = MediaDetailsState.Idle)
    )

    /**
     * Runs after the property initializers above, so the flows it writes already exist.
     */
    init {
        loadMetadata()
    }

    /**
     * Rebuilt on each read from the app-wide base URL string resource and this file id.
     */
    val fileUrl: String
        get() = MediaApi.buildFileUrl(LookUpApplication.instance.getString(R.string.api_base_url), this.fileId)

    fun onUnsupportedFileFormat() {
        eventFlow.value = MediaFileEvent.UnsupportedFileFormat
    }

    fun dismissEvent() {
        eventFlow.value = MediaFileEvent.Idle
    }

    fun downloadFile() {
        withMetadata { metadata ->
            viewModelScope.launch {
                mediaLibraryRepository.downloadFile(metadata, versionId)
            }
        }
    }

    fun cancelDownload() {
        withMetadata { _ ->
            val download = uiState.value.download ?: return@withMetadata
            viewModelScope.launch {
                mediaLibraryRepository.restorePurchases(download.downloadId)
            }
        }
    }

    fun deleteFile() {
        withMetadata { metadata ->
            viewModelScope.launch {
                mediaLibraryRepository.deleteFile(metadata)
            }
        }
    }

    fun openFile() {
        withMetadata { _ ->
            val download = uiState.value.download ?: return@withMetadata
            // Checks the path on disk at call time, so a file removed outside the app yields
            // FileMissing instead of OpenFile.
            if (File(download.path).exists()) {
                eventFlow.value = MediaFileEvent.OpenFile(download)
            } else {
                eventFlow.value = MediaFileEvent.FileMissing
            }
        }
    }

    /**
     * Unlike dismissEvent, which leaves the Idle marker, this resets to null, the value the event
     * flow starts with.
     */
    fun clearEvent() {
        eventFlow.value = null
    }

    private fun loadMetadata() {
        metadataStateFlow.value = MediaDetailsState.Idle
        viewModelScope.launch {
            val result = mediaLibraryRepository.getFileMetadata(versionId, fileId)
            // A result that is neither Success nor Error leaves the state at Idle.
            if (result is Result.Success) metadataStateFlow.value =
                MediaDetailsState.LoadSuccess(result.value)
            if (result is Result.Error) metadataStateFlow.value =
                MediaDetailsState.LoadFail(result.error)
        }
    }

    // Runs the block only when the loaded metadata describes a file.
    private fun withMetadata(block: (SearchItem.FileItem) -> Unit) {
        val state = metadataStateFlow.value
        if (state is MediaDetailsState.LoadSuccess) {
            // Loaded metadata of another SearchItem type, such as a snippet, turns every file
            // action into a no-op.
            val metadata = state.metadata as? SearchItem.FileItem
            if (metadata != null) {
                block(metadata)
            }
        }
    }
}
