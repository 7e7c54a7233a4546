/*
 * Holds the news screen's Compose state: a uiState with loading, refreshing and error fields, plus
 * flows from the storage and installation repositories. The init block watches storage progress.
 * While work runs it sets isRefreshing if settings say news was loaded before, otherwise
 * isLoading, and it clears both when progress ends. syncNews deletes files of category 10 and
 * stores any error in uiState, which resetUiState clears.
 */
package de.peltetro.lookup.ui.main.news

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.StorageRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result
import ui.news.NewsScreenState

class NewsViewModel(
    private val newsRepository: StorageRepository,
    private val appStateRepository: PreferencesRepository,
    activationCodesRepository: InstallationRepository,
) : ViewModel() {

    var uiState by mutableStateOf(NewsScreenState())
        private set

    /**
     * Flows
     */
    val newsFlow = newsRepository.observeFiles()

    /**
     * Sharing starts eagerly with false, so the screen counts as non-empty until the first list
     * arrives.
     */
    val newsEmptyFlow = newsFlow
        .map { it.isEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * True once at least one installation exists, and false until the first emission.
     */
    val activationCodesFlow = activationCodesRepository
        .observeInstallations()
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Init
     */
    init {
        viewModelScope.launch {
            // collectLatest cancels the handling of an older state if a newer one arrives while
            // the settings read is suspended.
            newsRepository.observeStorage()
                .collectLatest { state ->
                    if (!state.inProgress) {
                        uiState = uiState.copy(
                            isLoading = false,
                            isRefreshing = false
                        )
                    } else {
                        // first() takes only the current settings value. A settings change during
                        // one progress state is seen only at the next storage emission.
                        if (appStateRepository.observeSettings().first().isNewsLoaded) {
                            uiState = uiState.copy(isRefreshing = true)
                        } else {
                            uiState = uiState.copy(isLoading = true)
                        }
                    }
                }
        }
    }

    /**
     * [Result] handling
     */
    fun resetUiState() {
        uiState = uiState.copy(error = null)
    }

    /**
     * News
     */
    fun isNewsCached(fileId: Long) =
        newsRepository.getLocalFile(fileId).exists()

    fun syncNews() {
        viewModelScope.launch {
            when (
                val result = newsRepository
                    .deleteFilesOfType(
                        category = 10
                    )
            ) {
                is Result.Error -> {
                    // Only an error changes uiState here. On success the loading flags are left to
                    // the storage observer.
                    uiState = uiState.copy(error = result.error)
                }

                else -> {
                }
            }
        }

    }
}
