/*
 * Loads one news item once, when the view model is created, using the id from saved state, and
 * exposes it through Compose state that is replaced as a whole. Right after the load it calls
 * deleteFile for the same id, so the screen keeps only the copy already in its state.
 */
package de.peltetro.lookup.ui.main.news.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.StorageRepository
import kotlinx.coroutines.launch
import news2.NewsDetailsScreenState

class NewsDetailsViewModel(
    private val newsRepository: StorageRepository,
    state: SavedStateHandle,
) : ViewModel() {
    /**
     * The "id" argument must be present or the !! throws; reading it as Number accepts an Int or a
     * Long.
     */
    val newsId: Long = state.get<Number>("id")!!.toLong()
    private val _uiState: MutableState<NewsDetailsScreenState> = mutableStateOf(NewsDetailsScreenState())
    val uiState: NewsDetailsScreenState get() = _uiState.value

    init {
        viewModelScope.launch {
            val news = newsRepository.getFile(newsId)
            updateState(uiState.copy(news = news))
            newsRepository.deleteFile(newsId)
        }
    }

    fun getFileUri(): String = "file://" + newsRepository.getLocalFile(newsId).absolutePath

    private fun updateState(state: NewsDetailsScreenState) {
        _uiState.value = state
    }
}
