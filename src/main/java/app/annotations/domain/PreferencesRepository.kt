/*
 * Declares app settings: a settings flow, setters for display mode, analytics, notifications and
 * the sent FCM token, event tracking, and change listeners that can be both added and removed.
 */
package app.annotations.domain

import app.settings.AppState
import app.settings.ClientStateLocal
import app.settings.LegalDocumentsConfig
import kotlinx.coroutines.flow.Flow

interface PreferencesRepository {
    suspend fun clearPreferences()
    fun observeSettings(): Flow<AppState>
    suspend fun savePreferences(state: LegalDocumentsConfig)
    suspend fun setDisplayMode(mode: ClientStateLocal?)
    suspend fun setAnalyticsEnabled(enabled: Boolean)
    suspend fun setNotificationsEnabled(enabled: Boolean)
    suspend fun setSentFcmToken(sentFcmToken: String)
    suspend fun resetPreferences()
    suspend fun trackEvent(event: AnalyticsEvent)
    /**
     * Exposes the notification flag as its own stream, alongside the full AppState from
     * observeSettings.
     */
    fun observeNotificationsEnabled(): Flow<Boolean>
    interface PreferenceChangeListener {
        suspend fun onChanged()
    }

    fun addChangeListener(listener: PreferenceChangeListener)
    fun removeChangeListener(listener: PreferenceChangeListener)
}
