/*
 * Holds the state of a media folder screen as Compose state, reading the version, folder, title
 * and teaser flag from saved navigation state. When the teaser flag is set, creation starts a
 * single teaser fetch. That fetch turns isLoading on, waits, and then stores either the teaser
 * data or the error.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.SubscriptionRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.mediafolder.MediaFolderState
import result2.Result

class MediaFolderTeaserViewModel(
    private val mediaLibraryRepository: SubscriptionRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Each of these three keys must be present, or construction throws; teaser alone defaults to
     * false.
     */
    val versionId: Long = state.get<Number>("version_id")!!.toLong()
    val folderId: Long = state.get<Number>("folder_id")!!.toLong()
    val title: String = state.get<String>("title")!!
    val isTeaser: Boolean = state.get<Boolean>("teaser") ?: false
    /**
     * Compose snapshot state, so composables that read getState() recompose when setState replaces
     * the value.
     */
    private val screenState = mutableStateOf(MediaFolderState())

    init {
        if (isTeaser) {
            loadTeaser()
        }
    }

    fun getState(): MediaFolderState = screenState.value

    private fun setState(newState: MediaFolderState) {
        screenState.value = newState
    }

    /**
     * Clears only the error, leaving isLoading and teaserData as they are.
     */
    fun clearLoading() {
        setState(getState().copy(error = null))
    }

    private fun loadTeaser() {
        setState(getState().copy(isLoading = true))
        viewModelScope.launch {
            // Waits two seconds before the request, so isLoading stays true for at least that
            // long.
            delay(2_000)
            val result = mediaLibraryRepository.getFolderTeaser(versionId, folderId)
            // Each branch copies the state as it stands after the request, so changes made in the
            // meantime, such as by clearLoading, are kept.
            if (result is Result.Success) setState(
                getState().copy(
                    isLoading = false,
                    teaserData = result.value
                )
            )
            if (result is Result.Error) setState(
                getState().copy(
                    isLoading = false,
                    error = result.error
                )
            )
        }
    }
}
