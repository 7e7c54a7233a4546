/*
 * Exposes the user's theme mode as state, and on creation refreshes reviews and then feeds each
 * distinct client state from the report repository back into that same repository. Deep links and
 * app-launch events go to their repositories in coroutines tied to the view model, so unfinished
 * work is cancelled when it is cleared.
 */
package de.peltetro.lookup

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.ClientState
import app.annotations.domain.AnalyticsEvent
import app.annotations.domain.DeepLinkHandler
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ReportRepository
import app.annotations.domain.ReviewRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.settings.Theme
import app.sync.PreferencesObserver

class MainViewModel(
    getUserPreferencesUseCase: PreferencesObserver,
    private val deepLinksRepository: DeepLinkHandler,
    private val appStateRepository: PreferencesRepository,
    private val purchasesRepository: ReviewRepository,
    clientStateRepository: ReportRepository,
) : ViewModel() {

    /**
     * Eagerly starts collecting as soon as the view model exists, even with no observer;
     * Theme.SYSTEM is reported until the first preferences value arrives.
     */
    val state: StateFlow<Theme> = getUserPreferencesUseCase.getPreferencesFlow()
        .map { it.themeMode }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            Theme.SYSTEM,
        )

    init {
        viewModelScope.launch {
            // Runs before the collection in the same coroutine, so reporting starts only once this
            // returns; if it throws, the collection below is never reached.
            purchasesRepository.refreshReviews()

            // forward each distinct client state back to the repository
            clientStateRepository.observeReport()
                .distinctUntilChanged()
                .collect(
                    object : FlowCollector<ClientState> {
                        override suspend fun emit(value: ClientState) {
                            clientStateRepository.submitReport(value)
                        }
                    },
                )
        }
    }

    fun processDeepLink(uri: Uri) {
        viewModelScope.launch { deepLinksRepository.processLink(uri) }
    }

    fun updateRateUsStateAppLaunched() {
        viewModelScope.launch { appStateRepository.trackEvent(AnalyticsEvent.APP_LAUNCHED) }
    }
}
