/*
 * Offers the three theme choices, exposes the stored theme mode as a StateFlow, and writes a newly
 * picked mode back to preferences.
 */
package de.peltetro.lookup.ui.main.menu.theme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.Theme
import app.sync.PreferencesObserver
import app.sync.PreferencesUpdater
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ThemesViewModel(
    getUserPreferencesUseCase: PreferencesObserver,
    private val setThemeModeUseCase: PreferencesUpdater
) : ViewModel() {

    val themes = listOf(Theme.SYSTEM, Theme.LIGHT, Theme.DARK)

    /**
     * Collection starts eagerly when the ViewModel is created, so readers see Theme.SYSTEM until
     * the first stored preferences arrive.
     */
    val themeModeState =
        getUserPreferencesUseCase.getPreferencesFlow().map { it.themeMode }
            .stateIn(viewModelScope, SharingStarted.Eagerly, Theme.SYSTEM)

    fun setThemeMode(mode: Theme) {
        // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it finishes.
        viewModelScope.launch { setThemeModeUseCase.updatePreferences(mode) }
    }
}
