/*
 * Exposes the settings store's summary as a flow of user preferences for callers to collect.
 */
package app.sync

import app.annotations.domain.SettingsDao
import app.settings.UserPreferences
import kotlinx.coroutines.flow.Flow

class PreferencesObserver(private val userPreferencesRepository: SettingsDao) {

    fun getPreferencesFlow(): Flow<UserPreferences> = userPreferencesRepository.observeSummary()
}
