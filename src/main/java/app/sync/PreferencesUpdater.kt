/*
 * Writes a chosen theme to the settings store, and suspends until that update returns.
 */
package app.sync

import app.annotations.domain.SettingsDao
import app.settings.Theme

class PreferencesUpdater(private val userPreferencesRepository: SettingsDao) {

    suspend fun updatePreferences(theme: Theme) {
        userPreferencesRepository.updateEntry(theme)
    }
}
