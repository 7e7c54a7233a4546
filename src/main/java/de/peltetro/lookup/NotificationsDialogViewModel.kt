/*
 * Holds the user's theme mode for the notifications dialog as a state flow, collected eagerly from
 * the preferences flow and starting at Theme.SYSTEM until the first value arrives.
 */
package de.peltetro.lookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.settings.Theme
import app.sync.PreferencesObserver

class NotificationsDialogViewModel(
    getUserPreferencesUseCase: PreferencesObserver,
) : ViewModel() {
    val state: StateFlow<Theme> = getUserPreferencesUseCase.getPreferencesFlow()
        .map { it.themeMode }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            Theme.SYSTEM,
        )
}
