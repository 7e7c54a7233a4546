/*
 * Keeps user settings: most setters write one field of the persisted UserPreferences through
 * DataStore, while the annotations filter lives only in memory. Each suspend setter runs
 * updateData with a copy that replaces a single field and leaves the rest as stored.
 * observeSummary exposes the stored preferences with read failures turned into defaults;
 * deleteSetting and observeSettings share a MutableStateFlow that starts at default filter values
 * and is never written to the store.
 */
package app.annotations.data

import androidx.datastore.core.DataStore
import app.annotations.domain.SettingsDao
import app.settings.AnnotationsFilterPreferences
import app.settings.GAPreferences
import app.settings.LayoutMode
import app.settings.LibraryFilterPreferences
import app.settings.SearchPreferences
import app.settings.Theme
import app.settings.UserPreferences
import app.settings.ViewMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import java.io.IOException

internal class UserPreferencesRepositoryImpl(private val userPreferencesStore: DataStore<UserPreferences>) :
    SettingsDao {
    // Falls back to default preferences when the store cannot be read
    private val userPreferences = userPreferencesStore.data.catch { exception ->
        if (exception is IOException) {
            // After an IOException, the flow emits one default UserPreferences and then completes;
            // any other exception still reaches the collector.
            emit(UserPreferences())
        } else {
            throw exception
        }
    }

    /**
     * Starts at default filter values and returns to them whenever this repository is recreated,
     * since nothing here saves it.
     */
    private val annotationsFilterPreferencesMutableFlow: MutableStateFlow<AnnotationsFilterPreferences> =
        MutableStateFlow(AnnotationsFilterPreferences())
    private val annotationsFilterPreferencesFlow: Flow<AnnotationsFilterPreferences> =
        annotationsFilterPreferencesMutableFlow

    override suspend fun updateRecord(libraryFilters: LibraryFilterPreferences) {
        // updateData applies the transform atomically against the latest stored value, so
        // concurrent setters each keep the field the other one wrote.
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                libraryFilterPrefs = libraryFilters,
            )
        }
    }

    override suspend fun insertRecord(layoutMode: LayoutMode) {
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                libraryView = layoutMode,
            )
        }
    }

    override fun deleteSetting(annotationsFilter: AnnotationsFilterPreferences) {
        // Replaces the in-memory filter; StateFlow skips notifying collectors when the new value
        // equals the current one.
        annotationsFilterPreferencesMutableFlow.value = annotationsFilter
    }

    /**
     * Emits the current filter at once to each new collector, then each later distinct value set
     * by deleteSetting.
     */
    override fun observeSettings(): Flow<AnnotationsFilterPreferences> =
        annotationsFilterPreferencesFlow

    override suspend fun insertEntry(editorPreferences: GAPreferences) {
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                gaPreferences = editorPreferences,
            )
        }
    }

    /**
     * Each collection reads through the store's data flow with the IOException fallback above.
     */
    override fun observeSummary(): Flow<UserPreferences> = userPreferences

    override suspend fun insertTag(viewMode: ViewMode) {
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                contentAnnotationsAppearance = viewMode,
            )
        }
    }

    override suspend fun deleteTag(searchPreferences: SearchPreferences) {
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                searchPrefs = searchPreferences,
            )
        }
    }

    override suspend fun updateEntry(theme: Theme) {
        userPreferencesStore.updateData { preferences ->
            preferences.copy(
                themeMode = theme,
            )
        }
    }

}
