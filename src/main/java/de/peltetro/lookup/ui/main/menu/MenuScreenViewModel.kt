/*
 * Lets the menu screen record that the rate-us prompt was shown, by sending RATE_US_SHOWN to
 * appStateRepository.trackEvent from viewModelScope.
 */
package de.peltetro.lookup.ui.main.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.annotations.domain.AnalyticsEvent
import app.annotations.domain.PreferencesRepository

class MenuScreenViewModel(
    private val appStateRepository: PreferencesRepository
) : ViewModel() {
    fun setRateUsShown() {
        viewModelScope.launch {
            appStateRepository.trackEvent(AnalyticsEvent.RATE_US_SHOWN)
        }
    }
}
